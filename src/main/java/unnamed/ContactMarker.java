package unnamed;

/**
 * Location marker that also draws a trail of points beneath it.
 */
public final class ContactMarker extends LocationMarker
{
	private TrackLayer trail;
	public int index;

	public ContactMarker(MapControl owner)
	{
		super(owner);
		anchorMode = 0;
		index = -1;
		trail = new TrackLayer(owner);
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
			trail.addPoint(dst);
		}
	}


	public final void draw(Painter graphics)
	{
		if (visible)
		{
			// The trail is painted first so the marker sits on top.
			trail.draw(graphics);
			super.draw(graphics);
		}
	}


	public final void onCenterChanged()
	{
		super.onCenterChanged();
		trail.onCenterChanged();
	}


	public final void onOffsetChanged()
	{
		super.onOffsetChanged();
		trail.onOffsetChanged();
	}


	public final void onMinSizeChanged()
	{
		super.onMinSizeChanged();
		trail.onMinSizeChanged();
	}


	public final void onZoomChanged()
	{
		super.onZoomChanged();
		trail.onZoomChanged();
	}


	public final void setPoints(GeoPoint[] newPoints)
	{
		trail.setPoints(newPoints);
	}
}
