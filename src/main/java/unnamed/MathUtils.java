package unnamed;

public final class MathUtils {

	/**
	 * Calculates ln(d), the natural logarithm of a double.
	 * <p>
	 * Zero yields NaN; a negative input yields the logarithm of its absolute
	 * value.
	 * </p>
	 * <p>
	 * Uses the series ln(d) = 2 * sum(z^(2k+1) / (2k+1)) with
	 * z = (d - 1) / (d + 1), after scaling d into [0.5, 1].
	 * </p>
	 * 
	 * @param d
	 *            The double to perform the ln function on
	 * @return The ln of the double input.
	 */
	public static double ln(double d) {
		// The natural logarithm of 0 is undefined
		if (d == 0.0) {
			return Double.NaN;
		}

		if (d < 0.0) {
			return ln(-d); // log of negative is +log(abs(d))
		}

		// Inputs above 1 are inverted so the rest of the method only sees (0, 1]. For example,
		// ln(4) is computed as -ln(0.25).
		if (d > 1.0) {
			return -ln(1.0 / d); // ln(d) = -ln(1/d)
		}

		int ts = 0; // Number of times d has been doubled.
		// Doubling into [0.5, 1] keeps |z| at or below 1/3, so each term is at least 9 times
		// smaller than the one before. For example, 0.125 becomes 0.5 with ts = 2, giving ln(0.5)
		// - 2 ln 2.
		while (d < 0.5) {
			d *= 2.0;
			ts++;
		}

		double z = (d - 1.0) / (d + 1.0);
		double zz = z * z;
		double m = z;
		double r = 0.0;
		double i = 1.0;
		for (int c = 0; c < 50; c++) {
			r = r + m / i;
			i += 2.0;
			m *= zz;
		}
		r *= 2.0;
		// undo the doublings: subtract ln(2) for each
		r = r - ts * 0.6931471805599453d;
		return r;
	}

	/**
	 * Log 10 (d) The log base 10 of the double d. (for a positive double).
	 * <p>
	 * uses {@link #ln(double)} from {@link MathUtils}.
	 * </p>
	 * 
	 * @see #ln(double)
	 * @param d
	 *            The double to perform the log10 function on.
	 * @return The log base 10 of the double input d, for a positive double.
	 */
	public static double log10(double d) {
		// The divisor is ln(10).
		return ln(d) / 2.302585092994046d;
	}

	/**
	 * Exp (d), the exponential of a double d, computed from its Taylor series.
	 * 
	 * @param d
	 *            The double to perform the exp function on.
	 * @return The exp of the double.
	 */
	public static double exp(double d) {
		// There is no range reduction. At step c, lr holds d^(c-1) and f holds (c-1)!, so the sum
		// stops at d^48/48!.
		double r = 1.0;
		double lr = d;
		double f = 1.0;
		for (int c = 2; c < 50; c++) {
			r = r + lr / f;
			lr *= d;
			f *= c;
		}
		return r;
	}

	/**
	 * Integer power function, computed by repeated multiplication (or division
	 * for negative powers).
	 * 
	 * @param d
	 *            The double to calculate the power of.
	 * @param p
	 *            The integer power to raise d to.
	 * @return The double d to the power of p.
	 */
	public static double pow(double d, int p) {
		double r = 1.0;
		// Returns 1 for p == 0 even when d is 0.
		if (p == 0) {
			return (r);
		}
		if (p < 0) {
			int i = -p;
			for (int c = 0; c < i; c++) {
				r /= d;
			}
			return (r);
		}
		for (int c = 0; c < p; c++) {
			r *= d;
		}
		return (r);
	}

	/**
	 * Atan function
	 * <p>
	 * The input is first folded into [0, 1] using atan(-d) = -atan(d) and
	 * atan(d) = PI/2 - atan(1/d). The result is then computed from the series
	 * atan(d) = (x / d) * sum(2^n n! x^n / (1*3*...*(2n+1))) with
	 * x = d^2 / (1 + d^2).
	 * </p>
	 * 
	 * @param d
	 *            The double input
	 * @return The atan of the double input.
	 */
	public static double atan(double d) {
		boolean negative = false;
		if (d < 0.0) {
			d = -d;
			negative = true;
		}
		boolean greater = false;
		if (d > 1.0) {
			d = 1.0 / d;
			greater = true;
		}
		// After folding, d lies in [0, 1], so x lies in [0, 0.5].
		double x = ((d * d) / (1 + d * d));
		double m = 1.0;
		double l = 1.0;
		double r = 0.0;
		for (int n = 0; n < 50; n++) {
			r = r + m / l;
			// m carries 2^n n! x^n and l carries 1*3*...*(2n+1). At n = 1 the term is 2x/3.
			m *= 2.0 * (x * (n + 1));
			int o = 2 * (n + 2) - 1;
			l *= o;
		}
		// for x == 0 the series form is 0/0; atan(d) is d there
		r = (x == 0.0) ? d : r * x / d;
		if (greater) {
			r = Math.PI / 2 - r;
		}
		if (negative) {
			r = -r;
		}
		return r;
	}

	/**
	 * atan2 function. Used to compute the true Arctan for polar coordinates.
	 * 
	 * @param x
	 *            The x coordinate
	 * @param d
	 *            The double to perform the atan function on.
	 * @return The atan of the double/x in the correct quadrant.
	 */
	public static double atan2(double d, double x) {
		double r;
		if (x == 0.0 && d == 0.0) { // Undefined atan2(0,0) is undefined
			return Double.NaN;
		}
		if (x > 0 && d == 0.0) { // atan2(0, +x) is 0
			return 0.0;
		}
		if (x < 0 && d == 0.0) { // atan2(0, -x) is PI
			return Math.PI;
		}

		// atan gives (-PI/2, PI/2), and the branches below move x < 0 results into the left half.
		// For example, atan2(1, -1) gives atan(-1) + PI = 3PI/4. With x == 0, d/x is infinite and
		// atan returns +-PI/2.
		r = atan(d / x);
		if (d < 0 && r > 0) {
			r = r - Math.PI; // third quadrant
		}

		if (d > 0 && r < 0) {
			r = r + Math.PI; // second quadrant
		}
		return r;
	}

	/**
	 * Arcsine function asin(double d), for a double between -1 and 1.
	 * <p>
	 * Arcsine()=Arctan(x/sqrt(1-x^2))
	 * </p>
	 * 
	 * @param d
	 *            The double input between -1 and 1
	 * @return The arcsine of the input double between -1 and 1.
	 */
	public static double asin(double d) {
		// Arcsine()=Arctan(x/sqrt(1-x^2))
		if (d < -1.0) {
			throw new IllegalArgumentException(
					"Argument must be within the range -1 to 1. Was " + d + ".");
		}
		if (d > 1.0) {
			throw new IllegalArgumentException(
					"Argument must be within the range -1 to 1 Was " + d + ".");
		}
		// At d = +-1 the divisor is 0, so the quotient is infinite and atan gives +-PI/2.
		return (atan(d / Math.sqrt((1 - d) * (1 + d))));
	}

	/**
	 * Rounds double value of d to the nearest integer; exact halves are
	 * rounded down.
	 * 
	 * @param d
	 *            the double to be rounded
	 * @return The nearest integer to d
	 */
	public static double roundNearest(double d) {
		double floor = Math.floor(d);
		double ceil = Math.ceil(d);
		// Halves go toward negative infinity: 2.5 gives 2, and -2.5 gives -3.
		if ((ceil - d) < 0.5) {
			return ceil;
		}
		return floor;
	}

	/**
	 * Rounds the double d to the given number of decimal places.
	 * 
	 * @param d
	 *            The double input to round.
	 * @param decimals
	 *            How many decimal places to keep.
	 * @return The output double rounded to the given decimal places
	 */
	public static double roundToDecimals(double d, int decimals) {
		double r = 10.0;
		// Example: (3.14159, 2) gives 314.159, then 314, then 3.14. A negative decimals value
		// rounds to tens, hundreds and so on.
		double f = pow(r, decimals);
		d *= f;
		d = roundNearest(d);
		d /= f;
		return d;
	}
}
