package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A Base64 Encoder
 */
public final class Base64Encoder {
	/**
	 * The alphabet we translate the message to
	 */
	public final byte[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
									 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
									 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c',
									 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
									 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
									 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
									 '7', '8', '9', '+', '/' };

	/**
	 * Padding character 
	 */
	public byte padding = (byte)'=';

	/**
	 * Our decoding table
	 */
	public final byte[] decodeTable = new byte[128];

	/**
	 * Builds the decode table
	 */
	private void buildDecodeTable() {
	    // The table is indexed by ASCII code, and every alphabet character is below 128. Codes
	    // outside the alphabet keep entry 0.
	    for (int i = 0; i < alphabet.length; i++)
			decodeTable[alphabet[i]] = (byte)i;
	}

	/**
	 * Constructs a new Base64Encoder
	 */
	public Base64Encoder() {
	    buildDecodeTable();
	}

	/**
	 * Encodes a given byte array into a stream using the
	 * Base64 encoding without newlines
	 * @param data  The Byte array to encode
	 * @param offset  The offset in which to start
	 * @param length  The count of bytes to encode
	 * @param buffer  The OutputStream to write to
	 * @return  The count of bytes written
	 */
	public final int encode(byte[] data,
			 				 int offset,
							 int length,
							 OutputStream buffer) throws IOException {
		//Prepare
		int charLength = (length % 3);
		// Whole 3-byte groups go through the loop and the 0..2 leftover bytes are handled after
		// it. Example: length 7 gives dataLength 6 and charLength 1.
		int dataLength = length - charLength;

		// Write the result
		for (int i = offset; i < offset + dataLength; i += 3) {
			int b1 = data[i] & 0xFF;
			int b2 = data[i + 1] & 0xFF;
			int b3 = data[i + 2] & 0xFF;

			// Three bytes become four 6-bit indexes. Example: "Man" (0x4D 0x61 0x6E) gives 19, 22,
			// 5, 46, which is "TWFu".
			int index1 = (b1 >>> 2) & 0x3F;
			int index2 = ((b1 << 4) | (b2 >>> 4)) & 0x3F;
			int index3 = ((b2 << 2) | (b3 >>> 6)) & 0x3F;
			int index4 = b3 & 0x3F;
			buffer.write(alphabet[index1]);
			buffer.write(alphabet[index2]);
			buffer.write(alphabet[index3]);
			buffer.write(alphabet[index4]);
		}
		switch (charLength) {
			case 1:
				// One leftover byte fills two characters, with the low 4 bits zero, followed by
				// two pad characters.
				int bb = data[offset + dataLength] & 0xFF;
				int index5 = (bb >>> 2) & 0x3F;
				int index6 = (bb << 4) & 0x3F;

				buffer.write(alphabet[index5]);
				buffer.write(alphabet[index6]);
				buffer.write(padding);
				buffer.write(padding);
				break;
			case 2:
				// Two leftover bytes fill three characters, followed by one pad character.
				int b1 = data[offset + dataLength] & 0xFF;
				int b2 = data[offset + dataLength + 1] & 0xFF;

				int index7 = (b1 >>> 2) & 0x3F;
				int index8 = ((b1 << 4) | (b2 >>> 4)) & 0x3F;
				int index9 = (b2 << 2) & 0x3F;

				buffer.write(alphabet[index7]);
				buffer.write(alphabet[index8]);
				buffer.write(alphabet[index9]);
				buffer.write(padding);
				break;
		}
		// Every group, including a padded tail, writes 4 bytes. Example: length 7 returns 8 + 4 =
		// 12.
		return dataLength / 3 * 4 + (charLength == 0 ? 0 : 4);
	}

}
