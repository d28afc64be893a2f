package unnamed;

/**
 *  An item holding a boolean value that can be checked or unchecked.
 */

public interface CheckBox
  extends FormItem {

    void setLabel(String label);
    String getLabel();
    
    /**
     * Unlike the label, the name has no setter here.
     */
    String getName();

    /**
     * Sets the state of the boolean value.
     */
    void setChecked(boolean checked);

    /**
     * Returns the state of the boolean value.
     */
    boolean isChecked();

}
