/*
 * Map layer that records a track of geographic points and draws it as a thick polyline. addPoint()
 * either appends a point or, when it lies within 50 of the last stored one, averages it into that
 * point, keeping screenPoints in step through map.toPoint(). Map changes recompute the viewport
 * bounds and drawing offset, and a zoom change also reconverts every point. draw() joins the
 * screen points and ends at the newest raw point.
 */
package unnamed;

public final class TrackLayer extends MapLayer {
	private ElementList trackPoints = Services.getObjectFactory().createList();
	/**
	 * Entry i is the screen form of trackPoints entry i; addPoint() overwrites the last entry on a
	 * merge and relies on this pairing.
	 */
	private ElementList screenPoints = Services.getObjectFactory().createList();
	private GeoPoint lastPoint;
	private int color = 0x5465DE;
	private int lineWidth = 2;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	/**
	 * How many points have been averaged into the last stored point; reset when a new point is
	 * appended.
	 */
	private int mergeCount = 0;
	/**
	 * Stays null until updateViewport() runs, and draw() does nothing until then.
	 */
	private Coordinate offset;

	public TrackLayer(MapControl map) {
		super(map);
	}

	public void setMap(MapControl map) {
		super.setMap(map);

		updateViewport();
		rebuildScreenPoints();
	}

	public void setPoints(GeoPoint[] points) {
		trackPoints.clear();
		trackPoints.ensureCapacity(points.length);

		for (int i = 0; i < points.length; i++) {
			GeoPoint point = points[i];
			trackPoints.add(point);
		}

		if (map != null) {
			rebuildScreenPoints();
		}
	}

	public void addPoint(GeoPoint point) {
		// Without a map, points are dropped rather than stored.
		if (map == null) return;

		// getting rid of unreliable records
		if (point.isOrigin() || point.equals(lastPoint)) return;

		// storing last...
		lastPoint = point;

		// world coordinates
		GeoPoint last;
		Coordinate pixel;

		if (trackPoints.size() > 0) {
			last = (GeoPoint)trackPoints.get(trackPoints.size()-1);
			double dist = point.distanceTo(last);

			// Running mean: the first merge has factor 1 and gives (point + last) / 2, the second
			// has factor 2 and gives (point + 2 * last) / 3, so last stays the average of every
			// point merged into it.
			if (dist < 50) {
				int factor = mergeCount+1;
				last.latitude = (point.latitude + last.latitude*factor)/(factor+1);
				last.longitude = (point.longitude + last.longitude*factor)/(factor+1);
				mergeCount++;

				// screen coordinates
				pixel = map.toPoint(last);

				screenPoints.set(screenPoints.size()-1, pixel);

				return;
			}
		}

		mergeCount = 0;

		// screen coordinates
		pixel = map.toPoint(point);

		trackPoints.add(point);
		screenPoints.add(pixel);

		// Both lists grow together in steps of 20 once the track list is full.
		if (trackPoints.capacity() <= trackPoints.size()) {
			trackPoints.ensureCapacity(trackPoints.size()+20);
			screenPoints.ensureCapacity(trackPoints.size()+20);
		}
	}

	public void draw(Painter painter) {
		if (screenPoints == null) return;
		if (screenPoints.size() < 2) return;
		if (offset == null) return;

		drawTrack(painter, lineWidth, color);
	}

	public void onZoomChanged() {
		// Zoom changes every point's screen position, so all are reconverted; the other changes
		// only move the view.
		updateViewport();
		rebuildScreenPoints();
	}

	public void onOffsetChanged() {
		updateViewport();
	}

	public void onCenterChanged() {
		updateViewport();
	}

	public void onMinSizeChanged() {
		updateViewport();
	}

	public void onScreenSizeChanged() {
		updateViewport();
	}

	private void rebuildScreenPoints() {
		screenPoints.clear();

		// building screen coordinates
		for (int i = 0; i < trackPoints.size(); i++) {
			GeoPoint point = (GeoPoint)trackPoints.get(i);
			screenPoints.add(map.toPoint(point));
		}
	}

	private boolean isInViewport(Coordinate p) {
		if (p.x >= minX && p.x < maxX && p.y >= minY && p.y <= maxY)
			return true;

		return false;
	}

	/**
	 * Bounds are the centre plus or minus half of minWidth/minHeight, using integer division. For
	 * example, minWidth 241 gives plus or minus 120. The offset moves map coordinates so that the
	 * centre lands on map.offset.
	 */
	private void updateViewport() {
		Coordinate center = map.getCenterPoint();
		Point offset = map.offset;
		int pw = map.minWidth;
		int ph = map.minHeight;

		maxX = center.x+pw/2;
		minX = center.x-pw/2;
		maxY = center.y+ph/2;
		minY = center.y-ph/2;

		this.offset = new Coordinate(-center.x+offset.x, -center.y+offset.y);
	}

	private void drawTrack(Painter painter, int lineWidth, int color) {
		int w = map.screen.getWidth()/2;
		int h = map.screen.getHeight()/2;

		Coordinate p;
		Coordinate q;
		Coordinate temp;

		boolean qDrawn = false;
		boolean pDrawn = false;

		p = (Coordinate)screenPoints.get(0);
		pDrawn = isInViewport(p);

		for (int i = 1; i < screenPoints.size(); i++) {
			q = (Coordinate)screenPoints.get(i);

			// Steps shorter than 2 * lineWidth on both axes are skipped, and p moves to q only
			// after a segment is drawn, so skipped points are bridged by the next drawn segment.
			if (Math.abs(q.x-p.x) >= 2*lineWidth || Math.abs(q.y-p.y) >= 2*lineWidth) {
				qDrawn = isInViewport(q);

				if (qDrawn || pDrawn) {
					drawThickLine(painter, (int)(p.x+offset.x)+w, (int)(p.y+offset.y)+h, (int)(q.x+offset.x)+w, (int)(q.y+offset.y)+h, lineWidth, color);

					temp = p;
					p = q;
					q = temp;

					pDrawn = qDrawn;
				}
			}
		}

		// The last segment runs to lastPoint, the newest raw point, which can differ from the
		// averaged last stored point.
		if (lastPoint != null) {
			q = map.toPoint(lastPoint);
			qDrawn = isInViewport(q);

			if (qDrawn || pDrawn)
				drawThickLine(painter, (int)(p.x+offset.x)+w, (int)(p.y+offset.y)+h, (int)(q.x+offset.x)+w, (int)(q.y+offset.y)+h, lineWidth, color);
		}
	}

	private static void drawThickLine(Painter painter, int x1, int y1, int x2, int y2, int lineWidth, int color) {
		painter.setColor(color);

		// Draws a lineWidth by lineWidth grid of offset lines; for width 2 the offsets are -1 and
		// 0, giving four lines.
		int halfWidth = -lineWidth/2;
		int maxWidth = halfWidth+lineWidth;

		for (int i = halfWidth; i < maxWidth; i++) {
			for (int j = halfWidth; j < maxWidth; j++) {
				painter.drawLine(x1+i, y1+j, x2+i, y2+j);
			}
		}
	}
}
