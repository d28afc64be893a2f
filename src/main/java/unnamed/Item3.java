package unnamed;

/**
 * This interface defines the methods that have to be implemented by a class to be
 * able to react on changes in a tree structure
 */
public interface Item3 {
	/**
	 * Called when a child was added
	 * @param child  The newly added child
	 */
	void onAdded(OwnerWrapper child);

	/**
	 * Called when an item was changed
	 */
	void onChanged();

	/**
	 * Called when a child is removed
	 * @param child  The removed child
	 */
	void onRemoved(OwnerWrapper child);

	/**
	 * Called when a child was updated
	 * @param child  The updated child
	 */
	void onUpdated(OwnerWrapper child);

}
