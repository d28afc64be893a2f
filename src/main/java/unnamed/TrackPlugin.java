package unnamed;

/**
 * Adds no members to LifecycleListener.
 */
public interface TrackPlugin extends LifecycleListener {
}
