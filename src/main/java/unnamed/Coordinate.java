/*
 * Mutable 2D point with a Euclidean distance, e.g. (0,0) to (3,4) gives 5, and an "(x,y)" string
 * form.
 */
package unnamed;

public final class Coordinate {
	public double x;
	public double y;

	public Coordinate() {
		this(0.0, 0.0);
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double distanceTo(Coordinate other) {
		double dx = x-other.x;
		double dy = y-other.y;

		return Math.sqrt(dx*dx+dy*dy);
	}

	public String toString() {
		return new StringBuffer().append("(").append(x).append(",").append(y).append(")").toString();
	}
}
