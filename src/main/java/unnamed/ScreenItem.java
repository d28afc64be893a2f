package unnamed;

/**
 * An event that comes from a screen; the screen is the holder's value.
 */
public abstract class ScreenItem extends ValueHolder {

    public ScreenItem(Screen source) {
        super(source);
    }
}
