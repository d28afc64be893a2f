package unnamed;

/**
 * Holder for an array of CacheRecord tiles
 */
public final class TileHolder {
	/**
	 * The wrapped array
	 */
	public CacheRecord[] tiles;

}
