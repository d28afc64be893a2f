/*
 * Holds a contact's name and integer status; toString returns only the name.
 */
package unnamed;

public final class ContactInfo
{
    // information (name + status):

    public String name;
    public int status;

    public final String toString()
    {
	return name;
    }
}
