/*
 * Holds a reader or an input stream along with a name, URL and content type, all as open fields.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

public final class InputSource {

    public Reader      reader;
    public InputStream stream;

    public String      name;
    public String      url;
    public String      contentType;

    public InputSource() {
    }

    public InputSource(InputStream stream) {
        this.stream = stream;
    }
}
