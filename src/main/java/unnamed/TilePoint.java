/*
 * Holds a tile's integer column and row, printed as (x,y) and equal to another TilePoint with the
 * same pair.
 */
package unnamed;


public final class TilePoint {
    public int tileX;
    public int tileY;

    /**
     * Defaults to the origin tile (0,0).
     */
    public TilePoint() {
	this(0, 0);
    }

    public TilePoint(int x, int y) {
	this.tileX = x;
	this.tileY = y;
    }

    public final String toString() {
	return new StringBuffer("(").append(tileX).append(",").append(tileY).append(")").toString();
    }

    public final boolean equals(Object object) {
	if (object instanceof TilePoint) {
	    TilePoint that = (TilePoint)object;

	    if (that.tileX == tileX && that.tileY == tileY)
		return true;
	    return false;
	} else
	    return false;
    }
}
