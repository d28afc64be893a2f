package unnamed;

/**
 * Marks a screen that lists menu items. Adds no members; a separate type over Screen.
 */
public interface MenuScreen
    extends Screen
{
}
