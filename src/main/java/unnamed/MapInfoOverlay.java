/*
 * Paints in a fixed order, so later items cover earlier ones: legend, zoom preview box, offset
 * path with centre mark, crosshair, loading bar, then the top info bar and the centre label.
 * Screen size, offset, zoom and centre are read from owner on each draw. Its own state is the
 * target zoom, which setTargetZoom sets and onZoomChanged resets, the info-bar icons from
 * setInfoBarIcon, and the loading state pushed in through onProgress. Nothing is drawn while the
 * layer is inactive.
 */
package unnamed;

/**
 * Draws the overlay above the map: legend, zoom preview box, offset path, crosshair, network
 * bar, info bar and centre label.
 */
public final class MapInfoOverlay extends ViewLayer implements LoadProgressListener {
	/**
	 * setTargetZoom keeps this in 0 to 19 so it can index zoomIcons; the preview box shows only
	 * while it is above the view zoom.
	 */
	public int targetZoom;
	/**
	 * One icon per zoom level 0 to 19, indexed directly by the zoom value.
	 */
	private ImageHolder[] zoomIcons;
	private ImageHolder backgroundIcon = Services.getResources()
			.loadImage("map_infobar_background.png");
	public ImageHolder legendIcon;
	private ImageHolder[] infoBarIcons;
	private TextBlock centerLabel;
	private TextBlock coordinateLabel;
	public boolean showCrosshair;
	/**
	 * Last count from onProgress, kept so the next call can tell whether the count grew.
	 */
	private long bytesReceived;
	private boolean showNetworkBar;
	private boolean fromNetwork;
	/**
	 * Fraction of the bar to fill; draw multiplies it by the screen width.
	 */
	private double progress;

	public MapInfoOverlay(MapControl mapControl) {
		super(mapControl);

		this.zoomIcons = new ImageHolder[20];
		// Levels 0 to 9 get a zero-padded name, so 7 loads map_zoom_07.png; the next loop loads
		// names such as map_zoom_12.png.
		for (int i = 0; i < 10; i++) {
			this.zoomIcons[i] = Services.getResources().loadImage(
					new StringBuffer().append("map_zoom_0").append(i)
							.append(".png").toString());
		}

		for (int i = 10; i < 20; i++) {
			this.zoomIcons[i] = Services.getResources().loadImage(
					new StringBuffer().append("map_zoom_").append(i)
							.append(".png").toString());
		}

		this.centerLabel = new TextBlock(mapControl);
		this.coordinateLabel = new TextBlock(mapControl);
	}

	public final void draw(Painter painter) {
		if (!this.active) {
			return;
		}

		int width = this.owner.screen.getWidth();
		int height = this.owner.screen.getHeight();
		int halfWidth = width / 2;
		int halfHeight = height / 2;

		Point drawOffset = this.owner.offset;
		int displayZoom = this.owner.zoom;

		if (this.legendIcon != null) {
			int legendHeight = this.legendIcon.getHeight();
			int legendX = width - this.legendIcon.getWidth() - 2;
			int legendY = height / 2 - legendHeight / 2;
			painter.drawImage(this.legendIcon, legendX, legendY);
		}

		if (this.targetZoom > displayZoom) {
			// The box is the screen divided by 2^(targetZoom - zoom). Example: 240 by 320 and a
			// difference of 2 give a 60 by 80 box centred on screen. The outer and inner
			// rectangles share one colour and the middle one another, which frames the edge.
			int zoomDiff = (int) MathUtils.pow(2.0D, this.targetZoom
					- displayZoom);
			int blockWidth = width / zoomDiff;
			int blockHeight = height / zoomDiff;
			painter.drawImage(this.zoomIcons[this.targetZoom], halfWidth
					- blockWidth / 2 + 2, halfHeight - blockHeight / 2 + 2);
			painter.setColor(0);
			painter
					.drawRect(halfWidth - blockWidth / 2 - 1, halfHeight
							- blockHeight / 2 - 1, blockWidth + 2,
							blockHeight + 2);
			painter
					.drawRect(halfWidth - blockWidth / 2 + 1, halfHeight
							- blockHeight / 2 + 1, blockWidth - 2,
							blockHeight - 2);
			painter.setColor(16777215);
			painter.drawRect(halfWidth - blockWidth / 2, halfHeight
					- blockHeight / 2, blockWidth, blockHeight);
		}

		// The path and centre mark are drawn only while the view is offset from its centre.
		if ((drawOffset.x != 0) || (drawOffset.y != 0)) {
			GeoPoint centerPoint = this.owner.center;
			GeoPoint offsetPoint = this.owner.getCenterWithOffset();

			double bearing = centerPoint.bearingTo(offsetPoint);
			double distance = centerPoint.distanceTo(offsetPoint);
			Point prevPoint = this.owner.toScreenPoint(centerPoint);
			int x1 = prevPoint.x;
			int y1 = prevPoint.y;
			// Below 250000 the path is one straight segment; otherwise 20 points at equal
			// distances along the bearing are joined, so the on-screen line follows the projected
			// route.
			int steps = distance < 250000.0D ? 1 : 20;

			for (int i = 0; i < steps; i++)
				try {
					GeoPoint p = centerPoint.destination(bearing,
							(i + 1) * distance / steps);

					Point sp = this.owner.toScreenPoint(p);
					int x2 = sp.x;
					int y2 = sp.y;

					painter.setColor(0);
					// The four diagonal copies under the final line give it a one-pixel outline.
					painter.drawLine(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
					painter.drawLine(x1 - 1, y1 + 1, x2 - 1, y2 + 1);
					painter.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
					painter.drawLine(x1 + 1, y1 + 1, x2 + 1, y2 + 1);
					painter.setColor(16777215);
					painter.drawLine(x1, y1, x2, y2);

					x1 = x2;
					y1 = y2;
				} catch (Exception e) {
				}
			painter.setColor(16777215);
			// This mark is at the screen centre, while the crosshair below is shifted by the
			// offset.
			painter.fillRect(halfWidth - 8, halfHeight - 1, 16, 2);
			painter.fillRect(halfWidth - 1, halfHeight - 8, 2, 16);
			painter.setColor(0);
			painter.drawRect(halfWidth - 8, halfHeight - 1, 16, 2);
			painter.drawRect(halfWidth - 1, halfHeight - 8, 2, 16);

			// Two lines: the distance, then the bearing with one decimal and " deg".
			StringBuffer buffer = new StringBuffer()
					.append(Format.formatDistance(distance)).append('\n');
			buffer.append(Format.formatFixed(bearing, 1))
					.append(" deg");
			String dist = buffer.toString();
			this.coordinateLabel.setAnchor(halfWidth + 4, halfHeight + 4);
			this.coordinateLabel.setText(dist);
			this.coordinateLabel.draw(painter);
		}

		if (this.showCrosshair) {
			int crossX = halfWidth + drawOffset.x;
			int crossY = halfHeight + drawOffset.y;

			painter.setColor(16777215);
			painter.fillRect(crossX - 8, crossY - 1, 16, 2);
			painter.fillRect(crossX - 1, crossY - 8, 2, 16);
			painter.setColor(0);
			painter.drawRect(crossX - 8, crossY - 1, 16, 2);
			painter.drawRect(crossX - 1, crossY - 8, 2, 16);
		}

		if (this.showNetworkBar) {
			// Bar height is text height + 4. The fill is progress times width, so 0.5 on a
			// 240-pixel screen fills 120 pixels.
			int barHeight = painter.textHeight() + 4;
			int barFill = (int) (this.progress * width);

			painter.setColor(0);
			painter.fillRect(0, height - barHeight, width, barHeight);

			// A full-height fill, then fills over the top 40% and the top 25%, give stepped
			// shading; the filled part repeats this in its own colours.
			painter.setColor(4079679);
			painter.fillRect(0, height - barHeight, width,
					(int) (barHeight * 0.40000000000000002D));

			painter.setColor(5263442);
			painter.fillRect(0, height - barHeight, width,
					(int) (barHeight * 0.25D));

			painter.setColor(4803148);
			painter.drawRect(0, height - barHeight, width, barHeight);

			painter.setColor(12928030);
			painter.fillRect(0, height - barHeight, barFill, barHeight);

			painter.setColor(16743475);
			painter.fillRect(0, height - barHeight, barFill,
					(int) (barHeight * 0.40000000000000002D));

			painter.setColor(16754242);
			painter.fillRect(0, height - barHeight, barFill,
					(int) (barHeight * 0.25D));

			painter.setColor(15448948);
			painter.drawRect(0, height - barHeight, barFill, barHeight);

			if (this.fromNetwork) {
				// Each text is drawn twice, one pixel apart in two colours, which gives it a
				// shadow.
				painter.setColor(0);
				painter.drawText(new StringBuffer().append("Network: (")
						.append(Format.formatBytes(this.bytesReceived))
						.append(")").toString(), 4, height - barHeight + 3);
				painter.setColor(16777215);
				painter.drawText(new StringBuffer().append("Network: (")
						.append(Format.formatBytes(this.bytesReceived))
						.append(")").toString(), 3, height - barHeight + 2);
			} else {
				painter.setColor(0);
				painter.drawText("Loading Map...", 4, height - barHeight + 3);
				painter.setColor(16777215);
				painter.drawText("Loading Map...", 3, height - barHeight + 2);
			}
		}

		// The info bar is drawn last, so it stays on top of the loading bar and the map items.
		painter.drawImage(this.backgroundIcon, 0, 0);

		// The current zoom icon sits at the right edge. Info-bar icons follow leftward from index
		// 0, and null slots leave no gap.
		int x = this.owner.screen.getWidth() - this.zoomIcons[displayZoom].getWidth();
		painter.drawImage(this.zoomIcons[displayZoom], x, 0);

		if (this.infoBarIcons != null) {
			for (int c = 0; c < this.infoBarIcons.length; c++) {
				if (this.infoBarIcons[c] != null) {
					x -= this.infoBarIcons[c].getWidth();
					painter.drawImage(this.infoBarIcons[c], x, 0);
				}
			}
		}

		this.centerLabel.setAnchor(halfWidth, halfHeight);
		// The alignment and clipping are set again before each draw of the centre label.
		this.centerLabel.alignment = 4;
		this.centerLabel.clipToBounds = true;
		this.centerLabel.draw(painter);
	}

	public final void onCenterChanged() {
	}

	public final void onMinSizeChanged() {
	}

	public final void onScreenSizeChanged() {
	}

	public final void onZoomChanged() {
		// Matching the view zoom hides the preview box until setTargetZoom raises targetZoom again.
		this.targetZoom = this.owner.zoom;
	}

	public final void onOffsetChanged() {
	}

	/**
	 * Out-of-range zooms are clamped so zoomIcons can be indexed: 25 becomes 19 and -3 becomes 0.
	 */
	public final void setTargetZoom(int zoom) {
		this.targetZoom = zoom;
		if (this.targetZoom < 0) {
			this.targetZoom = 0;
		}
		if (this.targetZoom >= 20)
			this.targetZoom = 19;
	}

	/**
	 * Accepts indexes 0 to 5. When the array is too short it grows to index + 1 and keeps the
	 * icons already set.
	 */
	public final void setInfoBarIcon(ImageHolder icon, int index) {
		if ((index < 0) || (index > 5)) {
			throw new IllegalArgumentException(
					"Info bar icon index must be between 0 and 5");
		}

		if (this.infoBarIcons == null) {
			this.infoBarIcons = new ImageHolder[index];
		}

		if (this.infoBarIcons.length <= index) {
			ImageHolder[] old = this.infoBarIcons;
			this.infoBarIcons = new ImageHolder[index + 1];
			for (int c = 0; c < old.length; c++)
				this.infoBarIcons[c] = old[c];
		}
		this.infoBarIcons[index] = icon;
	}

	public final void setInfoText(String label) {
		this.centerLabel.setText(label);
	}

	public final void onProgress(boolean loading, long bytesReceived,
			double progress) {
		// The loading flag alone decides whether the bar is drawn.
		this.showNetworkBar = loading;
		// True only when the count grew since the last call. The bar shows the count through
		// formatBytes.
		this.fromNetwork = (bytesReceived > this.bytesReceived);
		this.bytesReceived = bytesReceived;
		this.progress = progress;
	}
}
