package unnamed;

/**
 * Marks a dialog. Adds no members beyond LabelledItem.
 */
public interface DialogBox extends LabelledItem
{
}
