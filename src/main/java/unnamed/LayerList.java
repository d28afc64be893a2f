package unnamed;

/**
 * Default list of MapLayer's, attached to a MapControl.
 * It allows signals to be passed to all of its layers
 */
public final class LayerList extends ViewLayer {
	/**
	 * The actual storage
	 */
	public MapLayer[] layers = new MapLayer[0];

	/**
	 * Constructs a new LayerList with the specified owner
	 * @param owner  The owner
	 */
	public LayerList(MapControl owner) {
		super(owner);
	}

	/**
	 * Add a MapLayer to the list
	 * @param layer  The MapLayer to add, may not be null
	 */
	public final void addLayer(MapLayer layer) {
		MapLayer[] realLayers = layers;

		// Grows by exactly one slot per call, so adding n layers copies about n²/2 references in
		// total. The order of addition is the order in which layers get signals and draw.
		layers = new MapLayer[realLayers.length + 1];
		for (int i = 0; i < realLayers.length; i++)
			layers[i] = realLayers[i];
		layers[realLayers.length] = layer;
		// The layer is bound to this list's owner only after it has been stored.
		layer.setMap(owner);
	}

	/**
	 * Clear this list → remove all of its layers
	 */
	public final void clearLayers() {
		// Replaces the array. Removed layers get no further view events or draw calls from this
		// list.
		layers = new MapLayer[0];
	}

	/**
	 * Called when the owner's center has changed
	 */
	public final void onCenterChanged() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onCenterChanged();
	}

	/**
	 * Called when the owner's minimum size has changed
	 */
	public final void onMinSizeChanged() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onMinSizeChanged();
	}

	/**
	 * Called when the owner's screen size has changed
	 */
	public final void onScreenSizeChanged() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onScreenSizeChanged();
	}

	/**
	 * Called when the owner's zoom level has changed
	 */
	public final void onZoomChanged() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onZoomChanged();
	}

	/**
	 * Called when the owner's pan offset has changed
	 */
	public final void onOffsetChanged() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onOffsetChanged();
	}

	/**
	 * Passes the drawing event to all of its layers
	 * @param painter  The place to draw
	 */
	public final void draw(Painter painter) {
		// Layers draw in insertion order, so a later layer draws after an earlier one.
		for (int i = 0; i < layers.length; i++)
			layers[i].draw(painter);
	}

}
