/*
 * Describes one map tile at a zoom level: its tile indices, the pixel origin, the geographic
 * corner and span, and where its image is fetched from and stored. Subclasses supply the tile
 * size, the projection and the URL and file-name builders. computeBounds ties these together and
 * must run whenever coords or zoom change.
 */
package unnamed;

public abstract class Tile
{
	public ImageHolder       image;
	public String          url;
	public String          fileName;
	public TilePoint        coords;
	public GeoPoint         refPoint;
	public Coordinate       pixelOrigin;
	public int             zoom;
	public double          deltaLat;
	public double          deltaLon;
	public MercatorProjection projection;
	public boolean         valid;

	public Tile() {
		this(new TilePoint(0, 0), 0);
	}

	/**
	 * Tile indices are the projected pixel position divided by the tile size, floored. For
	 * example, x = 700 with a width of 256 gives tileX 2.
	 */
	public Tile(GeoPoint reference, int zoom) {
		this.projection = createProjection(zoom);
		Coordinate rpx = this.projection.toCartesian(reference);
		this.coords = new TilePoint();
		this.coords.tileX = ((int)Math.floor(rpx.x / tileWidth()));
		this.coords.tileY = ((int)Math.floor(rpx.y / tileHeight()));
		this.zoom = zoom;
		this.image = null;
		computeBounds();
	}
	
	public Tile(TilePoint coords, int zoom) {
		this.projection = createProjection(zoom);
		this.projection = createProjection(zoom);
		this.coords = coords;
		this.zoom = zoom;
		computeBounds();
	}
	
	/**
	 * buildUrl and buildFileName run first and may read coords and zoom. Because this runs from
	 * Tile's constructors, subclass overrides see only Tile's fields set. refPoint is the geodetic
	 * position of the pixel origin, and the deltas are the span to the opposite corner.
	 */
	public void computeBounds() {
		buildUrl();
		buildFileName();
		this.pixelOrigin = new Coordinate();
		this.pixelOrigin.x = (this.coords.tileX * tileWidth());
		this.pixelOrigin.y = (this.coords.tileY * tileHeight());
		
		try {
			this.refPoint = this.projection.toGeodetic(this.pixelOrigin);
			Coordinate p2 = new Coordinate((this.coords.tileX + 1) * tileWidth(), (this.coords.tileY + 1) * tileHeight());
			GeoPoint ep2 = this.projection.toGeodetic(p2);
			this.deltaLat = (this.refPoint.latitude - ep2.latitude);
			this.deltaLon = (ep2.longitude - this.refPoint.longitude);
			Math.cos(Math.PI * this.refPoint.latitude / 180.0D);
			this.valid = true;
		} catch (IllegalArgumentException e) {
			this.valid = false;
			this.coords.tileX = -1;
			this.coords.tileY = -1;
			this.pixelOrigin.x = -1.0D;
			this.pixelOrigin.y = -1.0D;
			this.refPoint = new GeoPoint(0.0D, 0.0D);
			this.deltaLat = 0.0D;
			this.deltaLon = 0.0D;
		}
		this.image = null;
	}
	
	public abstract int tileWidth();
	
	public abstract int tileHeight();
	
	public abstract MercatorProjection createProjection(int zoom);
	
	public abstract void buildUrl();
	
	public abstract void buildFileName();
	
	public synchronized void setImage(ImageHolder image) {
		this.image = image;
	}
	
	/**
	 * Integer division of the tile size: a width of 256 adds 128.
	 */
	public Coordinate getCenterPixel() {
		return new Coordinate(this.pixelOrigin.x + tileWidth() / 2, this.pixelOrigin.y + tileHeight() / 2);
	}
	
	/**
	 * Treats refPoint as the top-left corner: latitude must lie within deltaLat below it and
	 * longitude within deltaLon east of it. The 1e-10 tolerance applies only to latitude.
	 */
	public boolean contains(GeoPoint p) {
		double error = 1.0E-10D;
		if (p.latitude - error > this.refPoint.latitude) return false;
		if (p.longitude < this.refPoint.longitude) return false;
		if (p.latitude + error < this.refPoint.latitude - this.deltaLat) return false;
		if (p.longitude > this.refPoint.longitude + this.deltaLon) return false;
		return true;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public String getFileName() {
		return this.fileName;
	}
}
