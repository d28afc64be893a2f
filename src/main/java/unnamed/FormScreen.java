/*
 * Wraps an LCDUI Form as a screen whose items are FormItem objects, and passes every item change
 * on to the screen's action handler. Items are added with appendItem and read back by index.
 * createDisplayable supplies the Form with an empty title. The constructor registers this object
 * as that Form's item state listener.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class FormScreen extends ScreenBase implements ItemScreen, ItemStateListener
{
	/**
	 * The listener is registered right after the super constructor, so super.screen must already
	 * be a Form by then.
	 */
	public FormScreen(String title, DisplayManager display)
	{
		super(title, display);
		((Form)super.screen).setItemStateListener(this);
	}

	public int appendItem(FormItem item) {
		return ((Form)super.screen).append((Item)item);
	}

	public FormItem getItem(int index) {
		return ((FormItem)((Form)super.screen).get(index));
	}

	/**
	 * Does nothing when no action handler is set. The cast requires every appended item to be a
	 * FormItem. Exceptions from the handler are logged and printed on the worker thread and are
	 * not passed back to the caller.
	 */
	public void itemStateChanged(Item item)
	{
		if (super.actionHandler != null) {
			final CommandEvent itemEvent = new CommandEvent((FormItem)item, this);
			// the handler runs on its own thread so the UI thread is not blocked
			Thread thread = new Thread() {
				public void run() {
					try {
						FormScreen.this.actionHandler.handleEvent(itemEvent);
					} catch (Exception ex) {
						Services.getLogger().logInfo(new StringBuffer("FormJ2ME.itemStateChanged(): Uncaught exception: ").append(ex).toString());
						ex.printStackTrace();
					}
				}
			};
			thread.start();
			return;
		}
	}
	
	public int size() {
		return ((Form)super.screen).size();
	}
	
	public Displayable createDisplayable() {
		return new Form("");
	}
}
