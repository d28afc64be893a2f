package unnamed;

/**
 * A small class used to wrap an array of blocks
 */
public final class BlockHolder {
	/**
	 * All of the blocks
	 */
	public Placemark[] blocks;

}
