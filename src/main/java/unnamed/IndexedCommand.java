package unnamed;

/**
 * Screen item carrying a public, mutable int index set at construction.
 */
public final class IndexedCommand extends ScreenItem {

    public IndexedCommand(Screen parent, int initialIndex) {

        super(parent);
        index = initialIndex;
    }

    public int index;
}
