package unnamed;

/**
 * Pointer event that holds the screen it comes from through ValueHolder; the position is not kept.
 */
public final class PointerEvent extends ValueHolder
{
	public PointerEvent(Object source, int x, int y)
	{
		super(source);
	}
}
