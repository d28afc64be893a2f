package unnamed;

/**
 * By implementing this interface a class is able to receive events
 * from an ExchangeAccess via callbacks
 */
public interface ExchangeListener {
	/**
	 * Use this to receive textual status reports
	 * @param status  A String object representing the status information
	 */
	void onStatus(String status);

	/**
	 * Use this to receive the list of contacts
	 * @param source  The source the answer is from
	 * @param contacts  The returned contacts
	 */
	void onContacts(ExchangeAccess source, ContactInfo[] contacts);

	/**
	 * Callback used to report a login or logout
	 * @param source  The source the answer is from
	 * @param status  1 when logged in, 0 when logged out
	 */
	void onLoginStatus(ExchangeAccess source, int status);

	/**
	 * Use this to receive a contact request
	 * @param source  The source the answer is from
	 * @param email  The e-mail address of the user who asks to become a contact
	 */
	void onContactRequest(ExchangeAccess source, String email);

}
