/*
 * Location marker that also keeps a trail of past positions in a TrackLayer. Each center, offset,
 * minimum-size and zoom change is passed to the marker and then to the trail. Drawing paints the
 * trail first so the marker sits on top.
 */
package unnamed;

public final class ContactMarker extends LocationMarker
{
	private TrackLayer trail;
	public int positionType;

	public ContactMarker(MapControl owner)
	{
		super(owner);
		anchorMode = 0;
		positionType = -1;
		trail = new TrackLayer(owner);
	}


	public final void setLocation(GeoPoint dst)
	{
		// Position type -1 marks a location that came without a type; the location is still added
		// to the trail.
		setLocation(dst, -1, true);
	}


	public final void setLocation(GeoPoint dst, int positionType, boolean track)
	{
		super.setLocation(dst);
		this.positionType = positionType;

		// With track false the marker moves and its type changes, but the trail is not extended.
		if (track)
		{
			trail.addPoint(dst);
		}
	}


	public final void draw(Painter graphics)
	{
		if (visible)
		{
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


	/**
	 * Replaces the trail's points and leaves the marker's own location as it is.
	 */
	public final void setPoints(GeoPoint[] newPoints)
	{
		trail.setPoints(newPoints);
	}
}
