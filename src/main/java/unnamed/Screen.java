package unnamed;


/**
 * Screen that holds commands and items and sends command events to one listener.
 */
public interface Screen extends LabelledItem {
    void addCommand(LabeledItem c);

    void setListener(EventHandler l);

    void setObserver(ScreenObserver observer);

    int count();

    int getSelectedIndex2();

    void show();

    void hide();

    void removeCommand(LabeledItem c);

    void refresh();
}
