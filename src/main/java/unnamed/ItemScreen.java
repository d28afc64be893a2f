package unnamed;

/**
 * Marks a screen that holds form items. Adds no members to Screen.
 */
public interface ItemScreen extends Screen {
}
