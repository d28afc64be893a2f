package unnamed;

/**
 * Adds no members; the view events as a ViewLayer receives them.
 */
public interface ViewLayerListener
    extends MapViewListener
{
}
