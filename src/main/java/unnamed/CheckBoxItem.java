package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * A CheckBox, built from a multiple choice ChoiceGroup with a single entry
 */
public final class CheckBoxItem extends ChoiceGroup
								implements CheckBox {
	/**
	 * Constructs a new CheckBoxItem
	 * @param name  The label of the CheckBox
	 * @param item  The items text
	 */
	public CheckBoxItem(String name, String item) {
		// MULTIPLE lets the single entry be unchecked. An EXCLUSIVE group would keep one entry
		// selected at all times.
		super(name, Choice.MULTIPLE);
		append(item, null);
	}

	/**
	 * Sets the checked state of this CheckBox
	 * @param state  true → The CheckBox will be checked
	 * <br> false → The CheckBox will be unchecked
	 */
	public final void setChecked(boolean state) {
	    // Index 0 is the one entry appended in the constructor.
	    setSelectedIndex(0, state);
	}

	/**
	 * Polls whether this item is checked
	 * @return  true → This item is checked
	 * <br> false → This item is unchecked
	 */
	public final boolean isChecked() {
	    return isSelected(0);
	}

	/**
	 * Returns the text of the single entry
	 * @return  The value of this item
	 */
	public final String getName() {
	    return getString(0);
	}

}
