package unnamed;

/**
 * Carries the Screen that raised an observer notification. getScreen casts the held value back.
 */
public final class ScreenEvent extends ValueHolder
{
    public ScreenEvent(Screen screen)
    {
        super(screen);
    }

    public final Screen getScreen()
    {
        return (Screen) value;
    }

}
