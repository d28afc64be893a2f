/*
 * Carries an array of contact records in a single public field.
 */
package unnamed;

public final class ContactHolder {
	public ContactRecord[] contacts;
}
