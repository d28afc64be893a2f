package unnamed;

/**
 * Adds no members to MapViewListener; the view events as a MapLayer receives them.
 */
public interface MapLayerListener extends MapViewListener {
}
