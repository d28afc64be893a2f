package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Builds the UI widgets. Every screen-type widget shares the one Display2 made in the constructor,
 * so they all report the same display size.
 */
public final class WidgetFactory {
	private Display2 displayManager;

	public WidgetFactory(Display display) {
		displayManager = new Display2(display);
	}

	public final Display2 getDisplayManager() {
		return displayManager;
	}

	public final Form2 createTextEntry(String label) {
		return new Form2(label, displayManager);
	}

	public final MapScreen createChoiceGroup(String label) {
		return new MapScreen(label, displayManager);
	}

	public final ListMenu createImageItem(String label) {
		return new ListMenu(label, displayManager);
	}

	/**
	 * Folder is the only screen built here without the shared display manager.
	 */
	public final Folder createImageField(String label, ImageHolder image) {
		return new Folder(label, image);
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

	public final CheckBoxItem2 createLabeledField(String label, String text) {
		return new CheckBoxItem(label, text);
	}

	public final ChoiceList2 createCommandItem(String label) {
		return new MultipleChoiceGroup(label);
	}

	public final LabelledChoice createDropdown(String label) {
		return new ChoiceList(label);
	}

	public final LabeledItem createIntField(String label, int value) {
		return new TypedCommand(label, value);
	}

	public final ProgressIndicator createSpacer() {
		return new ProgressIndicator();
	}
}
