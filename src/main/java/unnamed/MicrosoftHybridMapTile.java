/*
 * Hybrid variant of the road tile type. It overrides only the URL prefix, the extension and the
 * file name, and the no-argument constructor starts at tile 0,0 on zoom 0.
 */
package unnamed;

public final class MicrosoftHybridMapTile extends MicrosoftRoadMapTile
{
	public MicrosoftHybridMapTile() {
		this(new TilePoint(0, 0), 0);
	}
	
	public MicrosoftHybridMapTile(GeoPoint reference, int zoom) {
		super(reference, zoom);
	}
	
	public MicrosoftHybridMapTile(TilePoint coordinates, int zoom) {
		super(coordinates, zoom);
	}
	
	/**
	 * Replaces the parent's prefix so that hybrid tiles are requested instead.
	 */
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
