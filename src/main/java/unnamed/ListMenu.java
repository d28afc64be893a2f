/*
 * Implements a menu screen on an implicit LCDUI List, keeping a parallel MenuItem array whose
 * indices match the list rows. Adding, removing and updating items change both together, and each
 * appended item records this menu as its owner. Command actions become CommandEvents for the
 * action handler, which runs on a fresh thread so the UI callback returns at once; exceptions it
 * throws are logged and printed.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;


public final class ListMenu extends ScreenBase implements MenuScreen {
    /**
     * Starts empty so append can copy from it without a null check.
     */
    private MenuItem[] items = new MenuItem[0];

    public ListMenu(String title, DisplayManager display) {
	super(title, display);
    }

    public final Displayable createDisplayable() {
	return new List("", Choice.IMPLICIT);
    }

    public final int getSelectedIndex() {
	List list = (List)super.screen;
	return list.getSelectedIndex();
    }

    public final void append(MenuItem item) {
	List list = (List)super.screen;
	MenuItem[] temp = this.items;

	// The array grows by exactly one per call, copying all earlier items.
	this.items = new MenuItem[temp.length+1];
	for (int i = 0; i < temp.length; i++)
	    this.items[i] = temp[i];
	this.items[temp.length] = item;
	ImageHolder img;
	if ((img = item.getIcon()) != null)
	    list.append(item.getLabel(), img.image);
	else
	    list.append(item.getLabel(), null);
	item.owner = this;
    }

    public final void clear() {
	List list = (List)super.screen;
	list.deleteAll();
	this.items = new MenuItem[0];
    }

    public final void remove(int itemIndex) {
	List list = (List)super.screen;
	MenuItem[] temp = this.items;

	// Example: removing index 1 from [A,B,C] copies A, then shifts C down, giving [A,C] before the
	// matching list row is deleted.
	this.items = new MenuItem[temp.length-1];
	for (int i = 0; i < itemIndex; i++)
	    this.items[i] = temp[i];
	for (int i = itemIndex; i < temp.length-1; i++)
	    this.items[i] = temp[i+1];
	list.delete(itemIndex);
    }

    public final int size() {
	List list = (List)super.screen;
	return list.size();
    }

    public final MenuItem getSelectedItem() {
	List list = (List)super.screen;

	return this.items[list.getSelectedIndex()];
    }

    public final MenuItem getItem(int index) {
	return this.items[index];
    }

    public final void commandAction(Command c, Displayable d) {
	// The back command only hides the menu and never reaches the handler.
	if (c == super.backCommand) {
	    this.hide();
	    return;
	}
	// Commands that are ScreenCommands dispatch themselves. Any other command dispatches the
	// selected item.
	if (c instanceof ScreenCommand) {
	    if (super.actionHandler == null)
		return;
	    final CommandEvent e = new CommandEvent((ScreenCommand)c, this);
	    (new Thread() {
		public final void run() {
		    try { actionHandler.handleEvent(e); }
		    catch (Exception ex) {
			Services.getLogger().logInfo("MenuJ2ME.commandAction(): Uncaught exception: " + ex);
			ex.printStackTrace();
		    }
		}
	    }).start();
	} else {
	    int selectedIndex = getSelectedIndex();

	    // No selection (-1), as on an empty list, or one beyond the items array is ignored.
	    if (super.actionHandler == null || selectedIndex < 0 || selectedIndex >= this.items.length)
		return;
	    final CommandEvent e = new CommandEvent(this.items[selectedIndex], this);
	    (new Thread() {
		public final void run() {
		    try { actionHandler.handleEvent(e); }
		    catch (Exception ex) {
			Services.getLogger().logInfo("MenuJ2ME.commandAction(): Uncaught exception: " + ex);
			ex.printStackTrace();
		    }
		}
	    }).start();
	}
    }

    public final void updateItem(MenuItem item) {
	List list = (List)super.screen;
	int index = -1;

	// Matches by identity and keeps the last match; an item not in this menu leaves the list
	// unchanged.
	for (int i = 0; i < this.items.length; i++) {
	    if (this.items[i] == item)
		index = i;
	}
	if (index >= 0) {
	    ImageHolder img;
	    if ((img = item.getIcon()) != null)
		list.set(index, item.getLabel(), img.image);
	    else
		list.set(index, item.getLabel(), null);
	}
    }
}
