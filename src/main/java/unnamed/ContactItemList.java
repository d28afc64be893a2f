package unnamed;

public final class ContactItemList
    extends Status
{
    /**
     * Not set by the constructor; stays null until a caller assigns it.
     */
    public ModelGroupParticle[] items;

    public ContactItemList()
    {
	super(8);
    }
}
