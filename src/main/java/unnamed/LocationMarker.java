/*
 * Draws one geographic position on the map as an icon, optional accuracy ticks and a text label.
 * The projected screen point and the accuracy radius in pixels are cached and recomputed in draw
 * only while dirty is set, which setLocation, setAccuracy and each view-change callback do.
 * updateLabel picks the label text by index, and setTitle, setSnippets and setSnippet call it
 * again with the last index so the shown text follows their edits.
 */
package unnamed;

public class LocationMarker extends MapLayer {
	public GeoPoint location;
	private Point screenPoint;
	public ImageHolder markerIcon;
	private TextBlock labelField;
	public String title;
	private String[] snippets;
	public boolean visible;
	/**
	 * Label index last passed to updateLabel: 0 is the title, 1 the coordinates, 2 and up the
	 * snippets, and a negative value gives an empty label.
	 */
	private int infoIndex;

	/**
	 * With 1, the icon's bottom-left corner sits on the point; any other value centres the icon on
	 * it.
	 */
	public int anchorMode;

    /**
     * Distance passed to location.destination to find the accuracy radius; zero or less turns the
     * ticks off.
     */
    private double accuracy;
 
    private int accuracyPixels;
	/**
	 * True when screenPoint and accuracyPixels are stale; it starts true so the first draw
	 * projects the location.
	 */
	private boolean dirty;

	public LocationMarker(MapControl mapControl) {
		super(mapControl);

		this.labelField = new TextBlock(mapControl);
		this.labelField.alignment = 1;
		this.location = new GeoPoint();
		this.screenPoint = new Point();
		this.visible = true;
		this.title = "My Location";
		this.snippets = new String[0];
		this.infoIndex = -1;
		this.markerIcon = Services.getResources().loadImage("map_marker_location.png");
		this.anchorMode = 1;
		this.dirty = true;
	}

	public final void setTitle(String title) {
		this.title = title;
		updateLabel(this.infoIndex);
	}

	public final void setSnippets(String[] snippets) {
		this.snippets = snippets;
		updateLabel(this.infoIndex);
	}

	/**
	 * Grows the array to index + 1, keeping old entries and filling the gap with "". Example:
	 * length 1 and index 3 give length 4, with [1] and [2] set to "" and [3] set to snippet.
	 */
	public final void setSnippet(int index, String snippet) {
		if (index >= this.snippets.length) {
			String[] old = this.snippets;
			this.snippets = new String[index + 1];

			for (int c = 0; c < old.length; c++) {
				this.snippets[c] = old[c];
			}

			for (int c = old.length; c < index; c++) {
				this.snippets[c] = "";
			}
		}

		this.snippets[index] = snippet;

		updateLabel(this.infoIndex);
	}

	/**
	 * The index is stored even when no text matches it. Example: info 4 with two snippets gives 4
	 * - 2 = 2, which is not below 2, so the label is empty.
	 */
	public final void updateLabel(int info) {
		this.infoIndex = info;
		String label = "";
		if (this.infoIndex >= 0) {
			if (this.infoIndex == 0) {
				label = this.title;
			} else if (this.infoIndex == 1) {
				StringBuffer buffer = new StringBuffer().append(
						Format.formatAngle(this.location.latitude)).append(
						'\n');
				buffer.append(Format.formatAngle(this.location.longitude));
				label = buffer.toString();
			} else {
				if ((this.infoIndex - 2) < this.snippets.length) {
					label = this.snippets[(this.infoIndex - 2)];
				}
			}
		}
		this.labelField.setText(label);
	}

	public void setLocation(GeoPoint location) {
		this.location = location;
		this.dirty = true;
	}

	public void draw(Painter painter) {
		if (this.visible) {
			if (this.dirty) {
				this.screenPoint = this.map.toScreenPoint(this.location);
				// Projects a point accuracy away at bearing 0 and takes its y distance from the
				// centre. The ticks are placed at both plus and minus r, so a negative difference
				// draws the same pattern.
				this.accuracyPixels = (this.accuracy > 0.0D ? (this.map
						.toScreenPoint(
								this.location.destination(0.0D, this.accuracy)).y - this.screenPoint.y)
						: 0);
				this.dirty = false;
			}
			int iconWidth = 0;
			int iconHeight = 0;
			int x = this.screenPoint.x;
			int y = this.screenPoint.y;

			if (this.accuracy > 0.0D) {
				int r = this.accuracyPixels;

				painter.setColor(16777215);
				// Each tick is a 3 by 6 or 6 by 3 filled backing with a 5-pixel line drawn over
				// it.
				painter.fillRect(x - r - 1, y - 3, 3, 6);
				painter.fillRect(x + r - 1, y - 3, 3, 6);
				painter.fillRect(x - 3, y - r - 1, 6, 3);
				painter.fillRect(x - 3, y + r - 1, 6, 3);
				painter.setColor(0);
				painter.drawLine(x - r, y - 2, x - r, y + 2);
				painter.drawLine(x + r, y - 2, x + r, y + 2);
				painter.drawLine(x - 2, y - r, x + 2, y - r);
				painter.drawLine(x - 2, y + r, x + 2, y + r);
			}

			if (this.markerIcon != null) {
				iconWidth = this.markerIcon.getWidth();
				iconHeight = markerIcon.getHeight();
				// Example: a 16 by 24 icon at point (100, 200) is drawn at (100, 176) in mode 1
				// and at (92, 188) otherwise.
				if (this.anchorMode == 1) {
					y -= iconHeight;
				} else {
					x -= iconWidth / 2;
					y -= iconHeight / 2;
				}
				painter.drawImage(this.markerIcon, x, y);
			}

			// The label sits 2 pixels below the icon. Without an icon, iconHeight is 0.
			this.labelField.setAnchor(this.screenPoint.x, y + (iconHeight + 2));
			this.labelField.draw(painter);
		}
	}

	/**
	 * Every view event forces re-projection on the next draw.
	 */
	public void onCenterChanged() {
		this.dirty = true;
	}

	public void onMinSizeChanged() {
		this.dirty = true;
	}

	public final void onScreenSizeChanged() {
		this.dirty = true;
	}

	public void onZoomChanged() {
		this.dirty = true;
	}

	public void onOffsetChanged() {
		this.dirty = true;
	}

	public final void setAccuracy(double accuracy) {
		// The cached pixel radius depends on this value, so the next draw must recompute it.
		this.accuracy = accuracy;
		this.dirty = true;
	}
}
