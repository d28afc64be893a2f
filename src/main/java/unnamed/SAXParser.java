package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from an input stream and reports it to the given handler.
 */
public abstract class SAXParser
{
    /**
     * Malformed data is reported as DataException, and read failures as IOException.
     */
    public abstract void parse(InputStream in, DefaultHandler handler) throws DataException,
            IOException;
}
