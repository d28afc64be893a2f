package unnamed;

/**
 * Marker type that adds no members beyond FormItem.
 */
public interface ItemSource extends FormItem
{
}
