/*
 * Builds the download URL and cache file name of one road tile from the grid coordinates and zoom
 * held by the base tile class.
 */
package unnamed;

public final class AskRoadMapTile extends AbstractMapTile {

	public static int serverIndex = 0;

	public AskRoadMapTile() {
		this(new TilePoint(0, 0), 0);
	}

	public AskRoadMapTile(GeoPoint point, int zzoom) {
		super(point, zzoom);
	}

	public AskRoadMapTile(TilePoint coords, int zzoom) {
		super(coords, zzoom);
	}

	public final void buildUrl() {
		// rotate over the four tile servers
		int server = (1 + serverIndex % 4);
		serverIndex++;

		// Recenters indices on the grid middle: if powersOfTwo[zoom] is 8, tileX 5 gives x = 1.
		int y = coords.tileY - powersOfTwo[zoom] / 2;
		int x = coords.tileX - powersOfTwo[zoom] / 2;
		int zzoom = 19 - zoom;
		this.url = "http://mapstatic" + server + ".ask.com/map/" + zzoom + "/" + x + "/" + y;
	}

	public final void buildFileName() {
		this.fileName = "ARMT_Z" + zoom + "_X" + coords.tileX + "_Y" + coords.tileY + ".png";
	}
}
