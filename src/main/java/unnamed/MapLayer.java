package unnamed;

/**
 * Base for map overlays. map may be null, and subclasses check it before converting points.
 */
public abstract class MapLayer implements TrackPlugin {
	public MapControl map;

	public MapLayer(MapControl map) {
		this.map = map;
	}

	public void setMap(MapControl map) {
		this.map = map;
	}

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void draw(Painter painter);

	public abstract void onPause();

	public abstract void onStart();

	public abstract void onResume();
}
