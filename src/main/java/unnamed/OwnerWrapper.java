package unnamed;

/**
 * Carries the Screen that raised an observer notification. getOwner casts the held value back.
 */
public final class OwnerWrapper extends ValueHolder
{
    public OwnerWrapper(Screen owner)
    {
        super(owner);
    }

    public final Screen getOwner()
    {
        return (Screen) value;
    }

}
