package unnamed;

/**
 * A form item that also exposes a text label.
 */
public interface LabeledItem
    extends FormItem
{
    String getLabel();
}
