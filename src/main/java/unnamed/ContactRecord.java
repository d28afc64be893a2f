/*
 * Plain holder of a contact's name, address and integer status.
 */
package unnamed;

public final class ContactRecord
{
    public String name;
    public String address;

    public int status;
}
