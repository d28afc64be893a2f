/*
 * Base for map overlays: holds the map control and declares the draw and change callbacks that
 * each layer must implement.
 */
package unnamed;

public abstract class MapLayer implements MapLayerListener {
	public MapControl map;

	public MapLayer(MapControl map) {
		this.map = map;
	}

	public void setMap(MapControl map) {
		this.map = map;
	}

	public abstract void onZoomChanged();

	public abstract void onOffsetChanged();

	public abstract void draw(Painter painter);

	public abstract void onMinSizeChanged();

	public abstract void onCenterChanged();

	public abstract void onScreenSizeChanged();
}
