package unnamed;

/**
 * An input event that comes from a screen; the screen is the holder's value.
 */
public abstract class InputEvent extends ValueHolder {

    public InputEvent(Screen source) {
        super(source);
    }
}
