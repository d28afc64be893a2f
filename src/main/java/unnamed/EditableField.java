package unnamed;

/**
 * Form text field. setLayout takes the same codes as createTextField.
 */
public interface EditableField extends FormItem
{
    public void setLayout(int j);
    public void setText(String text);
    public void setLabel(String value);
    public String getText();
    public String getLabel();
}
