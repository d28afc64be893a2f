package unnamed;

/**
 * Tile for the Yahoo! road map
 */
public final class YahooRoadMapTile extends AbstractMapTile {
	/**
	 * Constructs a new YahooRoadMapTile object
	 */
	public YahooRoadMapTile() {
		this(new TilePoint(0, 0), 0);
	}

	/**
	 * Constructs a new YahooRoadMapTile object, using the
	 * specified geo point
	 * @param point  The geo point from which to calculate the tile
	 * @param zoom  The zoom level to use
	 */
	public YahooRoadMapTile(GeoPoint point, int zoom) {
		super(point, zoom);
	}

	/**
	 * Constructs a new YahooRoadMapTile, using the provided
	 * tile coordinate and zoom level
	 * @param coords  The tile coordinate
	 * @param zoom  The zoom level
	 */
	public YahooRoadMapTile(TilePoint coords, int zoom) {
		super(coords, zoom);
	}

	/**
	 * Builds the Tile's Yahoo! map url
	 */
	public final void buildUrl() {
		// The row is mirrored around the middle: with powersOfTwo[zoom] = 8 and tileY 0, y is 3.
		// The zoom is reversed as 18 - zoom, so zoom 0 sends z=18.
		url = new StringBuffer("http://us.i1.yimg.com/png.maps.yimg.com/png?v=3.0.1&x="). //NOI18N
				append(coords.tileX).append("&y="). //NOI18N
				append(powersOfTwo[zoom] / 2 - coords.tileY - 1).append("&z=").
				append( //NOI18N
				17 - zoom + 1).toString();
	}

	/**
	 * Builds the file name of this Tile. The name contains the zoom level
	 * and the tile coordinates x and y
	 */
	public final void buildFileName() {
		// Example: zoom 3, tileX 5, tileY 2 gives "YRMT_Z3_X5_Y2.png".
		fileName = new StringBuffer("YRMT_Z").append(zoom).append("_X").append(
				coords.tileX).append("_Y").append(coords.tileY).append(".png")
				.toString();
	}

	/**
	 * Returns the representation of this Tile in a String
	 * @return  A String, representing this tile
	 */
	public final String toString() {
		// Five lines come out, and each one ends with '\n'.
		String ret = new String();

		ret = new StringBuffer(ret).append("YahooRoadMapTile  : "). //NOI18N
				append(coords.toString()).append('\n').toString();
		ret = new StringBuffer(ret).append(" Ref. Pos   : "). //NOI18N
				append(refPoint.toString()).append('\n').toString();
		ret = new StringBuffer(ret).append(" Zoom Level : "). //NOI18N
				append(zoom).append('\n').toString();
		ret = new StringBuffer(ret).append(" Delta Lat. : "). //NOI18N
				append(deltaLat).append('\n').toString();
		ret = new StringBuffer(ret).append(" Delta Lon. : "). //NOI18N
				append(deltaLon).append('\n').toString();
		return ret;
	}

}
