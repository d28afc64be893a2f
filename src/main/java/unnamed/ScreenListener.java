package unnamed;

/**
 * Adds no members to Screen.
 */
public interface ScreenListener extends Screen {
}
