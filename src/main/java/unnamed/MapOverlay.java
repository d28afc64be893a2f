package unnamed;

/**
 * Location marker that also draws a trail of points beneath it.
 */
public final class MapOverlay extends LocationMarker
{
	private TrackLayer overlayPainter;
	public int index;

	public MapOverlay(MapControl owner)
	{
		super(owner);
		anchorMode = 0;
		index = -1;
		overlayPainter = new TrackLayer(owner);
	}


	public final void setLocation(GeoPoint dst)
	{
		// index -1 marks a location not taken from a point list; the location is still added to
		// the trail.
		setPointAt(dst, -1, true);
	}


	public final void setPointAt(GeoPoint dst, int index, boolean track)
	{
		super.setLocation(dst);
		this.index = index;

		if (track)
		{
			overlayPainter.addPoint(dst);
		}
	}


	public final void draw(Painter graphics)
	{
		if (visible)
		{
			// The trail is painted first so the marker sits on top.
			overlayPainter.draw(graphics);
			super.draw(graphics);
		}
	}


	public final void onCenterChanged()
	{
		super.onCenterChanged();
		overlayPainter.onCenterChanged();
	}


	public final void onOffsetChanged()
	{
		super.onOffsetChanged();
		overlayPainter.onOffsetChanged();
	}


	public final void onMinSizeChanged()
	{
		super.onMinSizeChanged();
		overlayPainter.onMinSizeChanged();
	}


	public final void onZoomChanged()
	{
		super.onZoomChanged();
		overlayPainter.onZoomChanged();
	}


	public final void setPoints(GeoPoint[] newPoints)
	{
		overlayPainter.setPoints(newPoints);
	}
}
