package unnamed;

/**
 * By implementing this interface a class is able to receive responses
 * from a FileSystemAccess via callbacks
 */
public interface ResultListener {
	/**
	 * Use this to receive textual status reports
	 * @param message  A String object representing the status information
	 */
	void onMessage(String message);

	/**
	 * Use this to receive a list of items
	 * @param source  The source the answer is from
	 * @param items  The returned items
	 */
	void onItems(FileSystemAccess source, ContactInfo[] items);

	/**
	 * Callback used to return a result code
	 * @param source  The source the answer is from
	 * @param resultCode  A integer, representing the result code
	 */
	void onCode(FileSystemAccess source, int resultCode);

	/**
	 * Use this to receive textual data
	 * @param source  The source the answer is from
	 * @param text  A String object containing the received text data
	 */
	void onText(FileSystemAccess source, String text);

}
