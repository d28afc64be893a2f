/*
 * Labelled screen contract: commands, one event listener and observer, size, and show or hide.
 */
package unnamed;


public interface Screen extends LabelledItem {
    void addCommand(ScreenCommand c);

    void setListener(EventHandler l);

    void setObserver(ScreenObserver observer);

    int getHeight();

    int getWidth();

    void show();

    void hide();

    void removeCommand(ScreenCommand c);

    void removeBackCommand();
}
