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

	public final FormScreen createTextEntry(String label) {
		return new FormScreen(label, displayManager);
	}

	public final MapScreen createChoiceGroup(String label) {
		return new MapScreen(label, displayManager);
	}

	public final ListMenu createImageItem(String label) {
		return new ListMenu(label, displayManager);
	}

	/**
	 * MenuItem is the only screen built here without the shared display manager.
	 */
	public final MenuItem createImageField(String label, ImageHolder image) {
		return new MenuItem(label, image);
	}

	public final AlertBox createSelectList(int type, String label, String hint,
			String[] options) {
		return new AlertBox(type, label, hint, options, displayManager);
	}

	/**
	 * Callers get only the declared return type; this factory picks the class actually built.
	 */
	public final EditableField createNumericField(String label, String text,
			int layout, int constraint) {
		return new TextInputField(label, text, layout, constraint);
	}

	public final TextElement createStringField(String label, String text) {
		return new ValueItem(label, text);
	}

	public final CheckBox createLabeledField(String label, String text) {
		return new CheckBoxItem(label, text);
	}

	public final CheckList createCommandItem(String label) {
		return new ContactChoiceGroup(label);
	}

	public final RadioButtonGroup createDropdown(String label) {
		return new ChoiceList(label);
	}

	public final LabeledItem createIntField(String label, int value) {
		return new TypedCommand(label, value);
	}

	public final ProgressIndicator createSpacer() {
		return new ProgressIndicator();
	}
}
