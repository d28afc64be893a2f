package unnamed;

/**
 * Marks an item of a menu list. Adds no members beyond FormItem.
 */
public interface MenuEntry extends FormItem
{
}
