package unnamed;

/**
 * A Google map tile, stored under the GHMT prefix
 */
public final class GoogleHybridMapTile extends GoogleRoadMapTile {
	/**
	 * The cached key, looked up under "GHMT"
	 */
	private String key;

	/**
	 * Constructs a new GoogleHybridMapTile object
	 */
	public GoogleHybridMapTile() {
		// The default tile is at tile coordinate 0,0 on zoom level 0.
		this(new TilePoint(0, 0), 0);
	}

	/**
	 * Constructs a new GoogleHybridMapTile object, using the specified
	 * GeoPoint and zoom level
	 * @param point  The GeoPoint
	 * @param zoom  The zoom level
	 */
	public GoogleHybridMapTile(GeoPoint point, int zoom) {
		super(point, zoom);
	}

	/**
	 * Constructs a new GoogleHybridMapTile object, using the specified
	 * tile coordinate and zoom level
	 * @param coords  The TilePoint
	 * @param zoom  The zoom level
	 */
	public GoogleHybridMapTile(TilePoint coords, int zoom) {
		super(coords, zoom);
	}

	/**
	 * Returns the api key, looked up once and cached afterwards
	 * @return  A String object, representing the key
	 */
	public final String getApiKey() {
		// The lookup runs once and is then cached. If the config yields null, the lookup repeats
		// on every call.
		if (key == null) //key is not yet looked up
		    key = Services.getResources().getProperty(
									"GHMT");
		return key;
	}

	/**
	 * Builds the file name of this Tile. The name contains the zoom level
	 * and the tile coordinates x and y
	 */
	public final void buildFileName() {
		// Example: zoom 3, tileX 5, tileY 2 gives "GHMT_Z3_X5_Y2.png".
		fileName = new StringBuffer("GHMT_Z").append(zoom).append("_X").append(
				coords.tileX).append("_Y").append(coords.tileY).append(".png")
				.toString();
	}

}
