package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Builds the UI widgets. Every screen-type widget shares the one DisplayManager made in the constructor,
 * so they all report the same display size.
 */
public final class WidgetFactory {
	private DisplayManager displayManager;

	public WidgetFactory(Display display) {
		displayManager = new DisplayManager(display);
	}

	public final DisplayManager getDisplayManager() {
		return displayManager;
	}

	public final FormScreen createForm(String label) {
		return new FormScreen(label, displayManager);
	}

	public final MapScreen createMapScreen(String label) {
		return new MapScreen(label, displayManager);
	}

	public final ListMenu createMenu(String label) {
		return new ListMenu(label, displayManager);
	}

	/**
	 * MenuItem is not a screen, so it is built without the shared display manager.
	 */
	public final MenuItem createMenuItem(String label, ImageHolder image) {
		return new MenuItem(label, image);
	}

	public final AlertBox createAlertBox(int type, String label, String hint,
			String[] options) {
		return new AlertBox(type, label, hint, options, displayManager);
	}

	/**
	 * Callers get only the declared return type; this factory picks the class actually built.
	 */
	public final EditableField createTextField(String label, String text,
			int maxSize, int style) {
		return new TextInputField(label, text, maxSize, style);
	}

	public final TextElement createStringField(String label, String text) {
		return new ValueItem(label, text);
	}

	public final CheckBox createCheckBox(String label, String text) {
		return new CheckBoxItem(label, text);
	}

	public final CheckList createCheckList(String label) {
		return new MultipleChoiceGroup(label);
	}

	public final RadioButtonGroup createRadioButtonGroup(String label) {
		return new ChoiceList(label);
	}

	public final ScreenCommand createCommand(String label, int priority) {
		return new TypedCommand(label, priority);
	}

	public final ProgressIndicator createProgressIndicator() {
		return new ProgressIndicator();
	}
}
