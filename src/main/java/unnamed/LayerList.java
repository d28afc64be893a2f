package unnamed;

/**
 * Default list of MapLayer's, attached to a MapControl.
 * It allows signals to be passed to all of its layers
 */
public final class LayerList extends AbstractTask {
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
		// Replaces the array. Removed layers get no further lifecycle or draw calls from this
		// list.
		layers = new MapLayer[0];
	}

	/**
	 * Called when the owner application is started
	 */
	public final void onStart() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onStart();
	}

	/**
	 * Called when the owner application is paused
	 */
	public final void onPause() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onPause();
	}

	/**
	 * Called when the owner application is resumed
	 */
	public final void onResume() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onResume();
	}

	/**
	 * Called when the owner application is stopped
	 */
	public final void onStop() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onStop();
	}

	/**
	 * Called when the owner application is closed
	 */
	public final void onDestroy() {
		for (int i = 0; i < layers.length; i++)
			layers[i].onDestroy();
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
