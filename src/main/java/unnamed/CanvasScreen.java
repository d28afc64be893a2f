package unnamed;

/**
 * Marks a screen that is drawn on a canvas. Adds no members to Screen.
 */
public abstract interface CanvasScreen extends Screen{
	
}
