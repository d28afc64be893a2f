package unnamed;

/**
 * Visibility, focus and editing state of a map view, plus model and listener hookup.
 */
public interface MapViewController {

    boolean isEnabled();

    boolean isVisible();

    boolean isFocused();

    void setIndex(int ix);

    void setOffset(int iy);

    void setModel(UpdateListener model);

    void setEditable(boolean flag);

    void setSelectable(boolean flag);

    void setHighlighted(boolean flag);

    void setListener(PositionState listener);

    void show();
}
