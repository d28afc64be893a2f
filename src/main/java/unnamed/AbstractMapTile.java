/*
 * Models fixed 256 by 256 pixel map tiles, with a table of powers of two for zoom levels 0 to 19.
 * createProjection sizes a Mercator projection that covers the whole world at one zoom level.
 */
package unnamed;

public abstract class AbstractMapTile extends Tile {

	public static final int[] powersOfTwo;

	static {
		// Indexed by zoom level, so createProjection only accepts zoom values from 0 to 19.
		powersOfTwo = new int[20];
		for (int i = 0; i < powersOfTwo.length; i++) {
			powersOfTwo[i] = (int) MathUtils.pow(2d, i);
		}
	}

	public final MercatorProjection createProjection(final int zoom) {
		final MercatorProjection projection = new MercatorProjection();
		projection.coordinateMode = 0;
		// The world width in pixels is 2^zoom times the tile width. For zoom 3 that is 8 * 256 =
		// 2048 east, and the same south.
		final double east = (powersOfTwo[zoom] * tileWidth());
		final double south = (powersOfTwo[zoom] * tileHeight());
		projection.setBounds(0, east, 0, south);
		return projection;
	}

	public AbstractMapTile() {
		this(new TilePoint(0, 0), 0);
	}

	public AbstractMapTile(final GeoPoint refPoint, final int zoom) {
		super(refPoint, zoom);
	}

	public AbstractMapTile(final TilePoint coords, final int zoom) {
		super(coords, zoom);
	}

	public final int tileWidth() {
		return 256;
	}

	public final int tileHeight() {
		return 256;
	}

	public String toString() {
		String result = new String();
		result = result + "AbstractWebMapTile  : " + coords.toString() + '\n';
		result = result + " Ref. Pos   : " + refPoint.toString() + '\n';
		result = result + " Zoom Level : " + zoom + '\n';
		result = result + " Delta Lat. : " + deltaLat + '\n';
		result = result + " Delta Lon. : " + deltaLon + '\n';
		return result;
	}

}
