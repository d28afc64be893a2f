package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from an input stream into the given target.
 */
public abstract class StreamReader
{
    /**
     * Malformed data is reported as DataException, and read failures as IOException.
     */
    public abstract void readFrom(InputStream in, Transport target) throws DataException,
            IOException;
}
