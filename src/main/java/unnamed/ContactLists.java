/*
 * Keeps process-wide allow and block lists of contacts, replaced wholesale by the setters. Lookups
 * match on the entry's name, and the active variants and filterActive() skip entries whose status
 * is -1.
 */
package unnamed;

public final class ContactLists {
	private static ContactInfo[] blockList = new ContactInfo[0];
	private static ContactInfo[] allowList = new ContactInfo[0];

	public static boolean isAllowed(String email) {
		return contains(allowList, email);
	}

	public static boolean isBlocked(String email) {
		return contains (blockList, email);
	}

	public static boolean isAllowedActive(String email) {
		return containsActive(allowList, email);
	}

	public static boolean isBlockedActive(String email) {
		return containsActive(blockList, email);
	}

	private static boolean containsActive(ContactInfo[] items, String email) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].name.equals(email) && items[i].status != -1)
				return true;
		}

		return false;
	}

	private static boolean contains(ContactInfo[] items, String email) {
		for (int i = 0; i < items.length; i++) {
				if (items[i].name.equals(email))
					return true;
		}

		return false;
	}

	public static ContactInfo[] getActiveBlockList() {
		return filterActive(blockList);
	}

	public static ContactInfo[] getActiveAllowList() {
		return filterActive(allowList);
	}

	/**
	 * Two passes: count the active entries, then copy them in order into an array of exactly that
	 * size; an empty or all-inactive list yields a zero-length array.
	 */
	private static ContactInfo[] filterActive(ContactInfo[] list) {
		int size = 0;

		for (int i = 0; i < list.length; i++) {
			if (list[i].status != -1) size++;
		}

		ContactInfo[] newList = new ContactInfo[size];
		int index = 0;

		for (int i = 0; i < list.length; i++) {
			ContactInfo entry = list[i];

			if (entry.status != -1) {
				newList[index] = entry;
				index++;
			}
		}

		return newList;
	}

	public static void setBlockList(ContactInfo[] list) {
		// Stores the caller's array itself, so later changes to that array show through.
		blockList = list;
	}

	public static void setAllowList(ContactInfo[] list) {
		allowList = list;
	}
}
