package unnamed;

/**
 * The Format class provides a set of functions that are used to format
 * attributes like distances, speed or coordinates
 */
public final class Format {
	/*
	 * 1 = use imperial units, otherwise metric units are used
	 */
	public static int imperialUnits = 0;

	/*
	 * 0 = use decimals only for displaying coordinates (default)
	 * 1 = use the sexagesimal format to display coordinates
	 */
	public static int dmsFormat = 0;

	/**
	 * This function converts a given double value to a string
	 * with a defined number of decimal places
	 * @param value  The double value to be converted
	 * @param decimals  The number of decimals to be returned ( 0..n )
	 * @return  A String object representing the value
	 */
	public static String formatFixed(double value, int decimals) {
	    if (value != value) //NaN is the only value not equal to itself
			return "NaN"; //NOI18N
	    if (value == Double.NEGATIVE_INFINITY)
			return "-Inf"; //NOI18N
	    if (value == Double.POSITIVE_INFINITY)
			return "Inf"; //NOI18N
		// Zero or negative decimals give a whole number with no decimal point, rounded by
		// MathUtils.roundNearest.
		if (decimals <= 0) {
			int intValue = (int)MathUtils.roundNearest(value);

			return new StringBuffer().append(intValue).toString();
		}
		// Rounding happens first, so the cut-off further down drops only digits that are already
		// zero.
		value = MathUtils.roundToDecimals(value, decimals);

		//Remove a possible sign and add it later manually
		String sign = ""; //NOI18N
		// The sign is kept apart so the digit work below sees only the magnitude. It is put back
		// at the end.
		if (value < 0) {
		    sign = "-"; //NOI18N
		    value *= -1;
		}

		String tempRet = new StringBuffer().append(value).toString();
		int index = tempRet.indexOf("E"); //NOI18N
		// Double's string form switches to exponent notation for very small or very large
		// magnitudes. Example: "1.5E-4" becomes digits "15" with rank 4, which gives three leading
		// zeros and "0.00015".
		if (index >= 0) {
			//Convert the value
			int rank = Integer.parseInt(tempRet.substring(index + 1, tempRet.
					length()));

			tempRet = tempRet.substring(0, index);
			index = tempRet.indexOf("."); //NOI18N
			//Remove the decimal point
			tempRet = new StringBuffer(tempRet.substring(0, index)).append(
					tempRet.substring(index + 1, tempRet.length())).
					toString();
				if (rank < 0) { //The rank is negative, so add 0's in front
					rank *= -1; //Get the positive value
					for (int i = 0; i < rank - 1; i++)
						tempRet = new StringBuffer("0").append(tempRet).toString();
					tempRet = new StringBuffer("0.").append(tempRet).
							toString();
				}
				else {
					// A positive rank puts rank + 1 digits before the point: "1.5E7" is 15000000
					// and "1.23456789E7" is 12345678.9.
					int length = rank + 1 - tempRet.length();

					for (int i = 0; i < length; i++)
						tempRet = new StringBuffer(tempRet).append("0").
								toString();
					if (length < 0)
						tempRet = new StringBuffer(tempRet.substring(0, rank + 1)).append(".").
								append(tempRet.substring(rank + 1)).toString();
				}
		}
		index = tempRet.indexOf("."); //NOI18N
		if (index < 0) {
			tempRet = new StringBuffer(tempRet).append(".").toString();
			index = tempRet.length() - 1;
		}
		int finalLength = tempRet.length() - index - 1;

		// Extra digits are cut and missing ones are padded with zeros. Example: (2.5, 3) gives
		// "2.500".
		if (finalLength > decimals)
		    tempRet = tempRet.substring(0, index + decimals + 1);
		for (int i = finalLength; i < decimals; i++) //If we have no string to strip, we should add zeros
		    tempRet = new StringBuffer(tempRet).append("0").toString();
		return new StringBuffer(sign).append(tempRet).toString();
	}

	/**
	 * Internal method to convert any value into a string with the given
	 * number of significant digits
	 * @param value  The new value to format
	 * @param significantDigits  The number of significant digits
	 * @return  A String object representing the given value
	 */
	private static String formatSignificant(double value, int significantDigits) {
		int digits;

		// digits is log10 |value| rounded down. Example: 12.34 gives 1, so 3 significant digits
		// means 1 decimal, "12.3", and 0.4 gives -1, so 1 significant digit prints "0.4". A value
		// with 3 or more integer digits prints with no decimals.
		if ((digits = (int)Math.floor(MathUtils.log10(Math.abs(value)))) >= significantDigits)
			return formatFixed(value, 0);
		return formatFixed(value, significantDigits - digits - 1);
	}

	/**
	 * Formats an angle according to the setting. Either DMS or decimal
	 * @param value  The new value to format
	 * @return  A String object representing the angle
	 */
	public static String formatAngle(double value) {
		// Layout is sign, 3-digit degrees, '\260', 2-digit minutes, then seconds with 2 integer
		// digits and 3 decimals. Example: -12.5 gives "-012\260 30' 00.000\"".
		if (dmsFormat == 1) {
			// The leading blank gives positives the same width as negatives, and parseAngle strips
			// it.
			String ret = " "; //NOI18N

			if (value < 0) {
				ret = "-"; //NOI18N
				value *= -1;
			}
			int wholePart = (int)value;
			if (wholePart < 100) //Degrees are padded to three digits
			    ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			if (wholePart < 10)
			    ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			ret = new StringBuffer(ret).append(wholePart).append(
					'\260').append(" ").toString(); //NOI18N

			double fractNumber = value - wholePart;

			wholePart = (int)(60 * fractNumber);
			if (wholePart < 10)
				ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			ret = new StringBuffer(ret).append(wholePart).append("'"). //NOI18N
					append(" ").toString(); //NOI18N
			fractNumber -= ((double)wholePart / 60);
			if ((3600 * fractNumber) < 10)
				ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			ret = new StringBuffer(ret).append(formatFixed(3600 * fractNumber,
					3)).append('\"').toString(); //NOI18N
			return ret;
		}
		//Else we use the decimal format
		return formatFixed(value, 8);
	}

	/**
	 * Parse a provided String object in either DMS or decimal
	 * notation and return the corresponding double number
	 * @param value  The String containing the decimal or DMS notation
	 * value to parse
	 * @return  A double value matching the String value
	 * @throws NumberFormatException  If the value provided isn't a valid
	 * Number string
	 */
	public static double parseAngle(String value) throws NumberFormatException {
		//0: Decimal 1: DMS
		if (dmsFormat == 0) //We use decimal, simply parse it
			return Double.parseDouble(value);
		// Any failure in the DMS path falls back to a plain decimal parse. NumberFormatException
		// is thrown only if both fail.
		try {
			//Now we have some work to do
			double angle = 0;
			int mult = 1;
			String text = value;
			String degree = null;
			String min = null;
			String sec = null;

			if (text.charAt(0) == '-') //NOI18N
				mult = -1;
			if (text.charAt(0) == '-' || text.charAt(0) == '+' || //NOI18N
					text.charAt(0) == ' ')
				text = text.substring(1, text.length());
			//OK, now we have the whole part
			int index = text.indexOf('\260'); //NOI18N
			if (index >= 0) {
				degree = text.substring(0, index); //NOI18N
				text = text.substring(index + 1, text.length());
			}
			else {
				index = text.indexOf(" "); //NOI18N
				if (index >= 0) {
					degree = text.substring(0, index); //NOI18N
					text = text.substring(index + 1, text.length());
				}
				else {
					// Without a degree sign or a blank, fixed widths are assumed: 3 degree digits,
					// then one separator character that is skipped.
					degree = text.substring(0, 3); //NOI18N
					text = text.substring(4, text.length());
				}
			}
			//Now we have the minutes
			index = text.indexOf("'"); //NOI18N
			if (index >= 0) {
				min = text.substring(0, index); //NOI18N
				text = text.substring(index + 1, text.length());
			}
			else {
				index = text.indexOf(" "); //NOI18N
				if (index >= 0) {
					min = text.substring(0, index); //NOI18N
					text = text.substring(index + 1, text.length());
				}
				else {
					// The same fixed-width rule applies here: 2 minute digits, then one separator
					// character.
					min = text.substring(0, 2); //NOI18N
					text = text.substring(3, text.length());
				}
			}
			//Now we have the seconds
			index = text.indexOf('\"');
			if (index >= 0)
			    text = text.substring(0, index); //NOI18N
			sec = text;

			//The results of these calls are not used
			degree.trim();
			min.trim();
			sec.trim();

			degree.replace(' ', (char)0x00);
			min.replace(' ', (char)0x00);
			sec.replace(' ', (char)0x00);

			//Strip a leading blank
			if (degree.charAt(0) == ' ')
				degree = degree.substring(1, degree.length());
			if (min.charAt(0) == ' ')
				min = min.substring(1, min.length());
			if (sec.charAt(0) == ' ')
				sec = sec.substring(1, sec.length());
			// Example: "-012\260 30' 00.000\"" gives 12 + 30/60 + 0/3600 = 12.5, which mult turns
			// into -12.5. This matches formatAngle's output.
			angle = Integer.parseInt(degree) + ((double)Integer.parseInt(
					min) / 60) + (Double.parseDouble(sec) / 3600);
			//Multiply with the operator
			angle *= mult;
			return angle;
		}
		catch (Exception e) { //Hmm, not a dms number, try to parse it as decimal
			try {
				return Double.parseDouble(value);
			}
			catch (Exception ex) {
				throw new NumberFormatException(new StringBuffer(
						String.valueOf(value)).append(" is not a valid angle.").toString());
			}
		}
	}

	/**
	 * This function converts a given double value in meters to a string,
	 * always using 3 significant digits
	 * @param value  The double value to be converted
	 * @return  A String object representing the value
	 */
	public static String formatDistance(double value) {
		int type = imperialUnits; //1 = imperial, 0 = metric

		String unit = "m"; //NOI18N

		if (type == 1) { //Imperial units
			// The threshold is one mile in meters. The factors convert meters to miles or to feet.
			if (value > 1609.344000614692) {
				value *= 0.000621371192;
				unit = "mi"; //NOI18N
			}
			else {
				value *= 3.2808399;
				unit = "ft"; //NOI18N
			}
		}
		else {
			// The comparison is strict, so exactly 1000 m stays in meters and prints "1000 m".
			// 1500 m prints "1.50 km".
			if (value > 1000) {
				value *= 0.001;
				unit = "km"; //NOI18N
			}
			else
				unit = "m"; //NOI18N
		}
		return new StringBuffer(formatSignificant(value, 3)).append(" ").append(
				unit).toString();
	}

	/**
	 * This function converts a given double value in meters to a string
	 * in meters or feet, using 1 significant digit
	 * @param value  The double value to be converted
	 * @return  A String object representing the value
	 */
	public static String formatShortDistance(double value) {
		int type = imperialUnits;

		String unit = "m"; //NOI18N

		if (type == 1) { //Imperial units
			// 3.2808399 is feet per meter. The result keeps 1 significant digit.
			value *= 3.2808399;
			unit = "ft"; //NOI18N
		}
		return new StringBuffer(formatSignificant(value, 1)).append(" ").append(
				unit).toString();
	}

	/**
	 * This function converts a given double value in meters/second to a string
	 * @param value  The double value to be converted
	 * @return  A String object representing the value
	 */
	public static String formatSpeed(double value) {
	    // The factors convert m/s to mph or km/h. Example: 10 m/s gives "36.0 km/h".
	    if (imperialUnits == 1) {
			return new StringBuffer(formatFixed(value * 2.23693629, 1))
					.append( //NOI18N
					" mph").toString(); //NOI18N
	    }
		return new StringBuffer(formatFixed(value * 3.6, 1)).append(" km/h").
				toString();
	}

	/**
	 * This function converts a provided long value in a time string
	 * @param value  The long value to be converted
	 * @param showMillis  On true, the output string will contain a millisecond value
	 * @return  A String object representing the value
	 */
	public static String formatTime(long value, boolean showMillis) {
		DateTime date = Services.getObjectFactory().createDateTime(value);
		int hour = date.getHour();
		int min = date.getMinute();
		int sec = date.getSecond();
		int mil = date.getMillisecond();

		String ret = ""; //NOI18N

		// Fields are zero-padded to hh:mm:ss, and milliseconds are padded to 3 digits. Example:
		// "09:05:03.007".
		if (hour < 10)
			ret = new StringBuffer(ret).append("0").toString(); //NOI18N
		ret = new StringBuffer(ret).append(hour).append(":").toString();
		if (min < 10)
			ret = new StringBuffer(ret).append("0").toString(); //NOI18N
		ret = new StringBuffer(ret).append(min).append(":").toString();
		if (sec < 10)
			ret = new StringBuffer(ret).append("0").toString(); //NOI18N
		ret = new StringBuffer(ret).append(sec).toString();
		if (showMillis) {
			ret = new StringBuffer(ret).append(".").toString();
			if (mil < 100)
				ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			if (mil < 10)
				ret = new StringBuffer(ret).append("0").toString(); //NOI18N
			ret = new StringBuffer(ret).append(mil).toString();
		}
		return ret;
	}

	/**
	 * Converts a given long value into a date string
	 * @param value  The long value to be converted
	 * @return  A String object representing the value
	 */
	public static String formatDate(long value) {
		DateTime date = Services.getObjectFactory().createDateTime(value);
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDay();
		String ret = new StringBuffer().append(year).append(".").toString();

		// The month is treated as zero-based, so month 0 prints as "01". The result is year.MM.dd
		// followed by one blank.
		if ((month + 1) < 10)
			ret = new StringBuffer(ret).append("0").toString(); //NOI18N
		ret = new StringBuffer(ret).append(month + 1).append("."). //NOI18N
				toString();
		if (day < 10)
			ret = new StringBuffer(ret).append("0").toString(); //NOI18N
		ret = new StringBuffer(ret).append(day).append(" ").toString();
		return ret;
	}

	/**
	 * Splits a given string into several parts, defined by seperator
	 * @param text  The string to be split
	 * @param seperator  The character used to divide the text
	 * @return  A String array with all parts
	 */
	public static String[] split(String text, char seperator) {
		// A null or empty text gives an empty array.
		if (text == null)
		    return new String[0];
		if (text.length() == 0)
		    return new String[0];
		int start = 0;
		int current = 0;
		ElementList ret = Services.getObjectFactory().createList();

		do {
			boolean seperatorFound = false;

			char currentChar = text.charAt(current++);

			if (currentChar == seperator) {
				seperatorFound = true;
				current--;
			}
			// Empty parts between separators are kept, but a trailing separator adds no empty last
			// part. Example: "a,,b" gives "a", "", "b", and "a," gives only "a".
			if (seperatorFound || current >= text.length()) {
				ret.add(text.substring(start, current));
				if (seperatorFound)
					current++;
				start = current;
			}
		}
		while (current < text.length());
			
		String[] retArray = new String[ret.size()];

		ret.copyInto(retArray);
		return retArray;
	}

	/**
	 * Converts the passed bytes into a string, containing
	 * the byte count in a big number format
	 * @param bytes  The bytes to format
	 * @return  A String containing the formatted bytes
	 */
	public static String formatBytes(long bytes) {
		String ret = new StringBuffer().append(bytes).toString();
		String end = "B"; //NOI18N

		// Units are steps of 1024, and the count is shown with 2 decimals. Example: 1536 gives
		// "1.50 KB". Below 1024 the plain count prints, as in "512 B".
		if (bytes >= (1024 * 1024 * 1024)) { //GigaBytes
			ret = formatFixed((double)bytes / (1024 * 1024 * 1024), 2);
			end = "GB"; //NOI18N
		}
		else if (bytes >= (1024 * 1024)) { //MegaByte
			ret = formatFixed((double)bytes / (1024 * 1024), 2);
			end = "MB"; //NOI18N
		}
		else if (bytes >= 1024) { //KByte
			ret = formatFixed((double)bytes / 1024, 2);
			end = "KB"; //NOI18N
		}
		return new StringBuffer(ret).append(" ").append(end).toString();
	}

}
