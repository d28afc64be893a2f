package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * File access for J2ME, backed by a FileConnection
 */
public final class FileEntry {
	/**
	 * A wrapped FileConnection
	 */
	private FileConnection connection;

	/**
	 * The path of this FileEntry
	 */
	private String path;

	/**
	 * Constructs a new FileEntry
	 * @param path  The absolute path of this FileEntry
	 */
	public FileEntry(String path) {
	    // No connection exists until open() is called. All the other methods except getPath() and
	    // close() use it.
	    this.path = path;
	}

	/**
	 * Delete the underlying file
	 * @throws ExchangeException  If an exception occurs
	 */
	public final void delete() throws ExchangeException {
		try {
			connection.delete();
		}
		catch (Exception e) {
			// The message carries the connection's path and the cause's message.
			throw new ExchangeException("Could not delete file \"" + connection.getPath() + "\" " + e.getMessage());
		}
	}

	/**
	 * Returns the modified date, in Milliseconds
	 * @return  The last modified epoch
	 */
	public final long getLastModified() throws ExchangeException {
	    try {
			return connection.lastModified();
	    }
	    catch (Exception e) {
			throw new ExchangeException(e.getMessage());
	    }
	}

	/**
	 * Get the wrapped absolute file path
	 * @return  A String, representing the absolute file path
	 */
	public final String getPath() {
	    return path;
	}

	/**
	 * Read all the bytes stored in the wrapped file
	 * @return  A byte array, containing all the data read
	 * @throws ExchangeException  If an exception occurs
	 */
	public final byte[] readBytes() throws ExchangeException {
		try {
			// This guard keeps the int cast below from wrapping.
			if (connection.fileSize() > Integer.MAX_VALUE)
				throw new IOException("File to big!"); //NOI18n
		    InputStream fs = connection.openInputStream();
			try {
				byte[] ret = new byte[(int)connection.fileSize()];
				// One read may return fewer bytes; readFully reads on until the array is full.
				new DataInputStream(fs).readFully(ret);
				return ret;
			} finally {
				fs.close();
			}
	    }
		catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}

	/**
	 * Writes a bunch of bytes to the underlying file
	 * @param data  The data to write to the file
	 * @throws ExchangeException  If an exception occurs
	 */
	public final void writeBytes(byte[] data) throws ExchangeException {
	    try {
			try {    		
				// create() fails when the file already exists. That failure is only logged and the
				// write goes on, so real write errors surface from openOutputStream.
				connection.create();
			}
			catch (Exception e) {
				 Services.getLogger().logWarning("FileJ2ME: Failed to create file " + path + ": ", e);
			}
			// Opening the stream does not shorten an existing file, so it is cut to nothing first.
			connection.truncate(0);
			OutputStream fs = connection.openOutputStream();
			try {
				fs.write(data);
			} finally {
				fs.close();
			}
	    }
	    catch (Exception e) {
			throw new ExchangeException(e.getMessage());
	    }
	}

	/**
	 * Open the underlying sourcefile
	 * @param mode  100002: read and write access
	 * <br> 100003: write access
	 * <br> Any other value: read access
	 * @throws ExchangeException  If an exception occurs
	 */
	public final void open(int mode) throws ExchangeException {
	    try {
	    	// 100002 maps to READ_WRITE and 100003 maps to WRITE. Any other mode keeps READ.
	    	int conMode = Connector.READ;
	    	if (mode == 100002)
	    	    conMode = Connector.READ_WRITE;
	    	if (mode == 100003)
	    	    conMode = Connector.WRITE;
			connection = (FileConnection)Connector.open(path, conMode);
    	}
	    catch (Exception e) { //Opening failed on the device
			// A null path is written as "null", so building the message cannot throw.
			throw new ExchangeException(path + ": " + e.getMessage());
		}
	}

	/**
	 * Close the underlying file
	 * @throws ExchangeException  If an exception occurs
	 */
	public final void close() throws ExchangeException {
		// Before open() or after a close this returns quietly, so repeated calls are harmless.
		if (connection == null || !connection.isOpen())
		    return;
		try {
			connection.close();
		}
		catch (Exception e) {
			//Just rethrow it
			throw new ExchangeException(e.getMessage());
		}
	}

}
