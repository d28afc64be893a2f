package unnamed;


/**
 * Form item with a label and string entries addressed by index, one of which is selected.
 */
public interface RadioButtonGroup extends FormItem {
    void setLabel(String label);

    public String getLabel();

    void append(String text);

    public int getSelectedIndex();

    public String getItemAt(int index);

    public void select(int index);

    public int getCount();

    public void clear();
}
