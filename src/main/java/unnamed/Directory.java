/*
 * Creates, lists and measures one directory on the device file system through a single
 * FileConnection per instance. The Directory keeps only a URL until open connects it in the chosen
 * mode; ensureDirectory, listFiles and getDirectorySize then use that connection, and close
 * releases it. ensureDirectory climbs the path by cutting the URL at its last slash, opening each
 * parent read-write and closing it after recursing. Platform errors are rethrown as
 * ExchangeException with the original message.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Wraps one FileConnection URL. open must run before any method that uses myConn.
 */
public final class Directory
{
	private String myFileName;
	private FileConnection myConn;
	
	public Directory(String fileName) {
		this.myFileName = fileName;
	}
	
	/**
	 * Parents are created first, recursively. The top level ends when getParentDirectory throws,
	 * and that ExchangeException is swallowed here.
	 */
	public void ensureDirectory() throws ExchangeException {
		try {
			// A failure anywhere in this block, including opening or creating a parent, is
			// swallowed, so the check below still runs for this directory.
			Directory dir = getParentDirectory();
			dir.open(100002);
			try {
				dir.ensureDirectory();
			} finally {
				dir.close();
			}
		} catch (ExchangeException e) {}
		try {
			// An existing directory is left untouched, so repeated calls are harmless.
			if (this.myConn.exists()) return;
			this.myConn.mkdir();
		} catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}
	
	/**
	 * With recurse false the result is always empty.
	 */
	public FileEntry[] listFiles(boolean recurse) throws ExchangeException {
		try {
			Vector v = new Vector();
			if (recurse) {
				collectFiles(v, this.myConn);
			}
			FileEntry[] files = new FileEntry[v.size()];
			for (int i = 0; i < v.size(); i++) {
				files[i] = (FileEntry)v.elementAt(i);
			}
			return files;
		} catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}
	
	private void collectFiles(Vector files, FileConnection dir) throws ExchangeException
	{
		try {
			Enumeration entries = dir.list();
			if (entries == null) {
				return;
			}
			if (!entries.hasMoreElements()) {
				return;
			}
			String name;
			String dirUrl = dir.getURL();
			while (entries.hasMoreElements()) {
				name = entries.nextElement().toString();
				// Each entry is named its folder's URL plus the bare child name, at any depth.
				FileConnection child = (FileConnection)Connector.open(dirUrl + name, Connector.READ);
				try {
					// Plain files are collected, existing subdirectories are descended into, and
					// entries that no longer exist are skipped.
					if ((child.exists()) && (!child.isDirectory())) {
						files.addElement(new FileEntry(dirUrl + name));
					} else if (child.exists()) {
						collectFiles(files, child);
					}
				} finally {
					// The child connection is closed even when the recursive call throws.
					child.close();
				}
			}
		} catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}
	
	private Directory getParentDirectory() throws ExchangeException {
		try {
			int i = this.myFileName.indexOf('/');
			int j = this.myFileName.lastIndexOf('/');
			// For "/a/b", i is 0 and j is 2, giving parent "/a"; for "/a" both are 0, so it throws
			// and the climb stops.
			if ((j <= 0) || (j <= i)) {
				throw new ExchangeException("Parent of " + this.myFileName + " is outside of file system sand box.");
			}
			return new Directory(this.myFileName.substring(0, j));
		} catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}
	
	public long getDirectorySize(boolean includeSubDirs) throws ExchangeException {
		try {
			return this.myConn.directorySize(includeSubDirs);
		} catch (Exception e) {
			throw new ExchangeException(e.getMessage());
		}
	}
	
	public void close() throws ExchangeException {
		// Closing a Directory that was never opened, or is already closed, does nothing.
		if ((this.myConn != null) && (this.myConn.isOpen())) try {
			this.myConn.close();
		}
			catch (Exception e) {
				throw new ExchangeException(e.getMessage());
			}
	}
	
	/**
	 * 100002 opens READ_WRITE, 100003 opens WRITE, and anything else opens READ.
	 */
	public void open(int mode) throws ExchangeException {
		try {
			int m = Connector.READ;
			if (mode == 100002) m = Connector.READ_WRITE;
			if (mode == 100003) m = Connector.WRITE;
			this.myConn = ((FileConnection)Connector.open(this.myFileName, m));
		} catch (Exception e) {
			throw new ExchangeException(this.myFileName + ": " + e.getMessage());
		}
	}
}
