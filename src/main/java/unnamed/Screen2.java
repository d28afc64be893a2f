package unnamed;

/**
 * Adds no members to Screen.
 */
public abstract interface Screen2 extends Screen{
	
}
