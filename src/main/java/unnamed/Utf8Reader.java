/*
 * Decodes UTF-8 byte by byte from the stream into chars, handling one-, two- and three-byte
 * sequences and throwing UnsupportedEncodingException on a four-byte lead byte.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A 'Reader' decoding UTF-8 from an 'InputStream'. Sequences of
 * four bytes are not supported.
 */
public final class Utf8Reader extends Reader {
    private InputStream in;

    
    public Utf8Reader(InputStream in) {
        this.in = in;
    }
    
    /**
     * @see java.io.Reader#read(char[], int, int)
     */
    public final int read(char[] buf, int off, int len) throws IOException {
        // c2 and c3 hold the continuation bytes of a multi-byte sequence.
        int c2, c3, i = 0;
        while (i < len) {
            int ch;
            // At end of stream, chars already decoded are returned first, and -1 comes only when
            // none were.
            if ((ch = in.read()) < 0) {
                if (i != 0) {
                    return i;
                }
                return -1;
            }
            // The high nibble of the lead byte picks the sequence length: 0xC or 0xD means two
            // bytes, 0xE means three, 0xF is rejected, and other bytes pass through unchanged.
            switch (ch & 0xF0) {                                //UTF-8 einlesen
                case 0xC0:
                case 0xD0:
                    c2 = in.read();
                    // Five payload bits from the lead byte and six from the next, e.g. 0xC3 0xA9
                    // gives (0x03 << 6) | 0x29 = 0xE9.
                    ch = ((ch & 0x1F) << 6) | (c2 & 0x3F); 
                    break;
                case 0xE0:
                    c2 = in.read();
                    c3 = in.read();
                // Four bits from the lead byte and six from each of the two continuation bytes
                // give a 16-bit char.
                ch =  ((ch & 0x0F) << 12) | ((c2 & 0x3F) << 6) | ((c3 & 0x3F) << 0);
                    break;
                case 0xF0:
                    throw new UnsupportedEncodingException();
            }
            // Chars go into buf starting at off, and i counts how many were written.
            buf[off + i++] = (char)ch;
        }
        return i;
    }

    /**
     * @see java.io.Reader#read()
     */
    public final int read() throws IOException {
        int ch;
        // Reads a single char with the same decoding as the array version.
        if ((ch = in.read()) < 0) {
            return -1;
        }
        switch (ch & 0xF0) {
            case 0xC0:
            case 0xD0:
                return ((ch & 0x1F) << 6) | (in.read() & 0x3F);
            case 0xE0:
                return ((ch & 0x0F) << 12) | ((in.read() & 0x3F) << 6) | (in.read() & 0x3F);
            case 0xF0:
                throw new UnsupportedEncodingException();
        }
        return ch;
    }

    /**
     * @see java.io.Reader#close()
     */
    public final void close() throws IOException {
        in.close();
    }

}
