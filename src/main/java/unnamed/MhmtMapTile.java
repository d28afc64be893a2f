package unnamed;

public final class MhmtMapTile extends MicrosoftRoadMapTile
{
	public MhmtMapTile() {
		this(new TilePoint(0, 0), 0);
	}
	
	public MhmtMapTile(GeoPoint reference, int zoom) {
		super(reference, zoom);
	}
	
	public MhmtMapTile(TilePoint coordinates, int zoom) {
		super(coordinates, zoom);
	}
	
	public String getUrlPrefix() {
		return "h";
	}
	
	public String getExtension() {
		return "jpeg";
	}
	
	public void buildFileName() {
		// getExtension has no dot, so zoom 3, x 1, y 2 gives "MHMT_Z3_X1_Y2jpeg".
		this.fileName = new StringBuffer("MHMT_Z").append(this.zoom).append("_X").append(this.coords.tileX).append("_Y").append(this.coords.tileY).append(getExtension()).toString();
	}
}
