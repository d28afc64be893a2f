package unnamed;

/**
 * Adds no members; a separate type over LifecycleListener.
 */
public interface ContactEvents
    extends LifecycleListener
{
}
