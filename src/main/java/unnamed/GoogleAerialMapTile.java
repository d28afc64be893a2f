/*
 * Builds the download URL and cache file name for one aerial tile at a given zoom. The URL host
 * rotates over four servers through a counter that every instance shares. The version parameter
 * comes from the "GAMT" resource property, read once per tile and cached. The tile parameter is a
 * quadrant string built from the tile's X and Y bits.
 */
package unnamed;

/**
 * Constructs aerial image maps using the Google Maps service
 */
public final class GoogleAerialMapTile extends AbstractMapTile {

	private static int _serverCounter = 0;

    private String cachedKey;

    public GoogleAerialMapTile(GeoPoint reference, int zoomLevel) {

		super(reference, zoomLevel);
	}
	

	public GoogleAerialMapTile(TilePoint coord, int zoomLevel) {

		super(coord, zoomLevel);
	}

    public final void buildUrl() {

		String rootUrl, quadKey;

		// A tile outside the grid at this zoom gets a placeholder URL instead of a real one, and
		// the server counter does not advance.
		if (coords.tileX < 0 || coords.tileX >= powersOfTwo[zoom] ||
			coords.tileY < 0 || coords.tileY >= powersOfTwo[zoom]) {
			url = "out of this world";
			return;
		}
		// The counter is static, so successive tiles go to hosts kh0, kh1, kh2, kh3 and then back
		// to kh0.
		rootUrl = "http://kh" + (_serverCounter % 4) + ".google.com/kh";
		_serverCounter++;
		rootUrl += "?v=" + this.getKey();
		quadKey = this.computeQuadKey();
		url = rootUrl + "&t=" + quadKey;
	}
	
	public final void buildFileName() {

		// Zoom 3, tile (5,2) gives "GAMT_Z3_X5_Y2.png", so each tile and zoom gets its own name.
		fileName = "GAMT" + "_Z" + zoom + "_X" + coords.tileX + "_Y" + coords.tileY + ".png";
	}
	

	public final String toString() {
	
		String out = new String();

		out += "GoogleAerialMapTile  : " + coords.toString() + '\n';
		out += " Ref. Pos   : " + refPoint.toString() + '\n';
		out += " Zoom Level : " + zoom + '\n';
		out += " Delta Lat. : " + deltaLat + '\n';
		out += " Delta Lon. : " + deltaLon + '\n';
		return out;
	}

    private String getKey() {

        if (cachedKey == null)
            cachedKey = Services.getResources().getProperty("GAMT");
        return cachedKey;
    }

    private String computeQuadKey() {

		String quadKey = "";
		double z, tx, ty;

		tx = coords.tileX;
		ty = coords.tileY;
		// Runs exactly zoom times and takes the lowest X and Y bits on each pass. Each new digit
		// is prepended, so the highest bit ends up first.
		for (int ix = 17; ix > (17 - zoom); ix--) {
			z = modulo(tx, 2);
			tx = Math.floor(tx / 2);
			quadKey = quadrantDigit(z, modulo(ty, 2)) + quadKey;
			ty = Math.floor(ty / 2);
		}
		// Zoom 2, tile (1,2): the first pass has bits x=1, y=0, giving "r". The second pass has
		// x=0, y=1, giving "tr". The final key is "ttr".
		quadKey = 't' + quadKey;
		return quadKey;
	}

    private static double modulo(double x, int y) {

		return x % y;
	}

	private static String quadrantDigit(double x, double y) {

		String digit;

		digit = "";
		// Maps the bit pairs (x,y) as (0,0)→q, (1,0)→r, (0,1)→t and (1,1)→s. Any other value gives
		// an empty string.
		if (x == 1) {

			if (y == 1) {
				digit = "s";
			} else if (y == 0) {
				digit = "r";
			}
		} else if (x == 0) {

			if (y == 1) {
				digit = "t";
			} else if (y == 0) {

				digit = "q";
			}
		}
		return digit;
	}
}
