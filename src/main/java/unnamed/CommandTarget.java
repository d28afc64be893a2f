package unnamed;

/**
 * Marker type that adds no members beyond LabelledItem.
 */
public interface CommandTarget extends LabelledItem
{
}
