package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Utility class, which helps by encoding data to Base64 data 
 */
public final class Base64Util {
	/**
	 * The encoder used
	 */
	private static final Base64Encoder encoder = new Base64Encoder();

	/**
	 * Encodes the given data into Base 64
	 * @param data  The data to encode
	 * @return  A byte array, containing the encoded data
	 */
	public static byte[] encode(byte[] data) {
		ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
		try {
			// The whole array is encoded with no line breaks. A null array throws before anything
			// is written.
			encoder.encode(data, 0, data.length, tempStream);
		}
		catch (IOException e) {
			// The checked exception is rewrapped as unchecked, so encode declares no throws.
			throw new RuntimeException("exception encoding base64 string: " + e);
		}
		return tempStream.toByteArray();
	}

}
