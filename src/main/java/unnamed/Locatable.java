/*
 * Gives an object a single getPosition call that returns its Point.
 */
package unnamed;

public abstract interface Locatable
{
	public abstract Point getPosition();
}
