/*
 * Map tile that builds its download URL and cache file name from its tile coordinates and zoom, on
 * top of AbstractMapTile.
 */
package unnamed;


public final class YahooAerialMapTile extends AbstractMapTile {

    public YahooAerialMapTile() {
	this(new TilePoint(0, 0), 0);
    }

    public YahooAerialMapTile(GeoPoint refPoint, int zoom) {
	super(refPoint, zoom);
    }

    public YahooAerialMapTile(TilePoint coords, int zoom) {
	super(coords, zoom);
    }

    // the tile row is counted from the other edge of the map
    public final void buildUrl() {
	// Example: with powersOfTwo[zoom] of 8 and tileY 1, the row sent is 8/2-1-1 = 2, and zoom 3 is
	// sent as z=17-3+1 = 15.
	this.url = new StringBuffer("http://us.maps3.yimg.com/aerial.maps.yimg.com/tile?v=1.4&t=a&x=").append(coords.tileX).append("&y=").append((powersOfTwo[zoom]/2) - coords.tileY - 1).append("&z=").append(17-zoom+1).toString();
    }

    public final void buildFileName() {
	// The name keeps the unflipped row, e.g. zoom 3, tile (5,1) gives YAMT_Z3_X5_Y1.png.
	this.fileName = new StringBuffer("YAMT_Z").append(zoom).append("_X").append(coords.tileX).append("_Y").append(coords.tileY).append(".png").toString();
    }

    public final String toString() {
	String ret = new String();

	ret = ret + "YahooAerialMapTile  : " + coords.toString() + '\n';
	ret = ret + " Ref. Pos   : " + refPoint.toString() + '\n';
	ret = ret + " Zoom Level : " + zoom + '\n';
	ret = ret + " Delta Lat. : " + deltaLat + '\n';
	ret = ret + " Delta Lon. : " + deltaLon + '\n';
	return ret;
    }
}
