/*
 * Aerial variant of the road tile. It keeps the parent's tile logic, overrides the URL prefix and
 * extension hooks, and gives cached files their own name prefix.
 */
package unnamed;

public final class MicrosoftAerialMapTile extends MicrosoftRoadMapTile {

	public MicrosoftAerialMapTile() {
		this(new TilePoint(0, 0), 0);
	}

	public MicrosoftAerialMapTile(GeoPoint point, int zzoom) {
		super(point, zzoom);
	}

	public MicrosoftAerialMapTile(TilePoint coords, int zzoom) {
		super(coords, zzoom);
	}

	public final String getUrlPrefix() {
		return "a";
	}

	public final String getExtension() {
		return "jpeg";
	}

	public final void buildFileName() {
		this.fileName = "MAMT_Z" + zoom + "_X" + coords.tileX + "_Y" + coords.tileY + "." + getExtension();
	}
}
