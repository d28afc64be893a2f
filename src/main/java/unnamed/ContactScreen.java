package unnamed;

/**
 * Adds no members; a separate type over Screen.
 */
public interface ContactScreen
    extends Screen
{
}
