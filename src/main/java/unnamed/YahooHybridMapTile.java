/*
 * A map tile variant that builds its remote image address and local cache file name from its tile
 * indices and zoom. Projection, tile size and bounds come from AbstractMapTile, and the
 * constructors pass straight through to it.
 */
package unnamed;

public final class YahooHybridMapTile extends AbstractMapTile
{
	public YahooHybridMapTile() {
		this(new TilePoint(0, 0), 0);
	}
	
	public YahooHybridMapTile(GeoPoint reference, int zoom) {
		super(reference, zoom);
	}
	
	public YahooHybridMapTile(TilePoint coordinates, int zoom) {
		super(coordinates, zoom);
	}
	
	public void buildUrl()
	{
		// The service counts zoom the other way and y from the opposite end. Zoom 5 is sent as
		// z=13. The y value is half the powersOfTwo entry for this zoom, minus tileY, minus one.
		int yahooZoom = 17 - this.zoom;
		this.url = new StringBuffer("http://us.maps3.yimg.com/aerial.maps.yimg.com/png?v=1.1&t=h&x=").append(this.coords.tileX).append("&y=").append(powersOfTwo[this.zoom] / 2 - this.coords.tileY - 1).append("&z=").append(yahooZoom + 1).toString();
	}
	
	public void buildFileName()
	{
		// For example, zoom 5 with tile (3,7) gives "YHMT_Z5_X3_Y7.png".
		this.fileName = new StringBuffer("YHMT_Z").append(this.zoom).append("_X").append(this.coords.tileX).append("_Y").append(this.coords.tileY).append(".png").toString();
	}
	
	public String toString() {
		String s = new String();
		s = s + "YahooHybridMapTile  : " + this.coords.toString() + '\n';
		s = s + " Ref. Pos   : " + this.refPoint.toString() + '\n';
		s = s + " Zoom Level : " + this.zoom + '\n';
		s = s + " Delta Lat. : " + this.deltaLat + '\n';
		s = s + " Delta Lon. : " + this.deltaLon + '\n';
		return s;
	}
}
