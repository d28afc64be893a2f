package unnamed;

/**
 * Key event carrying the key code as a public, mutable int set at construction.
 */
public final class KeyEvent extends InputEvent {

    public KeyEvent(Screen source, int keyCode) {

        super(source);
        this.keyCode = keyCode;
    }

    public int keyCode;
}
