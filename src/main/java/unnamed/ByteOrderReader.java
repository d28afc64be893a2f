package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads 16 bit characters from a byte stream in a given byte order
 */
public final class ByteOrderReader extends Reader {
	/**
	 * The underlying source of data
	 */
	private InputStream input;

	/**
	 * The byte order of this stream, either "l" for "little" or "b" for "big"
	 */
	private char byteOrder;

	/**
	 * Constructs a new ByteOrderReader, reading from the specified
	 * input stream with the given byteOrder
	 * @param source  The input stream used to get the bytes from
	 * @param byteOrder  Either "l" for Little Endian or "b" for "Big Endian"
	 */
	public ByteOrderReader(InputStream source, char byteOrder) {
	    // Only 'b' and 'l' are accepted and anything else throws. This lets read() treat every
	    // order other than 'b' as little endian.
	    switch (byteOrder) {
	    case 'b':
	    case 'l':
			this.byteOrder = byteOrder;
			this.input = source;
	    	return;
	    }
    	throw new IllegalArgumentException(""); //NOI18n
	}

	/**
	 * Reads from the stream
	 * @param buffer  The char buffer
	 * @param offset  The offset in it
	 * @param length  The count of characters to read
	 * @return  The count of actually read chars (smaller = EOF reached)
	 * @throws IOException  If an exception occurs
	 */
	public final int read(char[] buffer,
						  int offset,
						  int length) throws IOException {
		int ret = 0;
		int val;
		if (byteOrder == 'b') {
			while (ret < length) {
				if ((val = input.read()) < 0) {
					// Characters read before the end are returned first. -1 is returned only when
					// no character was read at all.
					if (ret != 0) //EOF is uniform
					    return ret;
					return -1;
				}
				buffer[offset++] = (char)((val << 8) | (input.read() & 0xFF));
				ret++;
			}
		}
		else { //We have Little Endian
			while (ret < length) {
				if ((val = input.read()) < 0) {
					if (ret != 0) //EOF is uniform
					    return ret;
					return -1;
				}
				buffer[offset++] = (char)((input.read() << 8) | (val & 0xFF));
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Read a single character stored in the configured byte order
	 * @return  The char value read (-1 if the EOF was reached)
	 * @throws IOException  If an exception occurs
	 */
	public final int read() throws IOException {
		int val;
		if ((val = input.read()) < 0)
		    return -1;
		// The char cast keeps a valid result in 0..65535, so it never equals the -1 end marker.
		return (char)(byteOrder == 'b' ? (val << 8) | (input.read() & 0xFF)
									   : (input.read() << 8) | (val & 0xFF));
	}

	/**
	 * Close the underlying InputStream
	 * @throws IOException  If an exception occurs
	 */
	public final void close() throws IOException {
		input.close();
	}

}
