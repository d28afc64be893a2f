/*
 * Fetches map tile images on a worker thread, trying a local cache file first and otherwise
 * downloading from the tile's URL. Listeners get progress as the share of pending tiles done plus
 * a share of the current download. A download aborts when its job leaves the queue head, and
 * fetched bytes are cached.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;


public final class TileLoader extends TaskQueue implements Runnable {
    public Thread worker;

    public final void start() {
	super.start();
	this.worker = new Thread(this);
	Services.getLogger().logInfo("NetworkServiceJ2ME.start()");
	this.worker.start();
    }

    public final void stop() {
	super.stop();
	this.worker = null;
	Services.getLogger().logInfo("NetworkServiceJ2ME.stop()");
    }

    public final boolean process(Tile job) {
	FileEntry cache = null;
	// try the local cache first
	try {
	    cache = Services.getFileSystem().openFile("cache/" + job.getFileName());
	    cache.open(100001);
	    byte[] bytes = cache.readBytes();
	    cache.close();
	    job.setImage(new ImageHolder(bytes));
	    // Example: with pendingCount 4 and 3 items still queued, a cache hit reports progress
	    // 0.25.
	    double progress = (((double)(this.pendingCount-this.items.size()))/this.pendingCount);
	    for (int i = 0; i < this.listeners.length; i++)
		this.listeners[i].onProgress(true, this.bytesReceived, progress);
	    return true;
	} catch (Exception e) { try { cache.close(); } catch (Exception e2) {} }

	ContentConnection conn = null;
	DataInputStream in = null;
	try {
	    Services.getLogger().logTrace("NetworkServiceJ2ME.load(" + job.getUrl() + "): " + 0.0);
	    conn = (ContentConnection)Connector.open(job.getUrl());
	    // A negative length means no size was given, so the loop reads until end of stream.
	    int size = (int)conn.getLength();
	    in = conn.openDataInputStream();
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    byte[] chunk = new byte[4096];
	    int total = 0;
	    while (size < 0 || total < size) {
		// abort when this job is no longer at the head of the queue
		if (this.items.size() == 0 || job != this.items.get(0)) {
		    in.close();
		    conn.close();
		    in = null;
		    conn = null;
		    return false;
		}
		int toRead = (size < 0) ? chunk.length : Math.min(chunk.length, size - total);
		int read = in.read(chunk, 0, toRead);
		if (read < 0)
		    break;
		buffer.write(chunk, 0, read);
		total += read;
		// bytesReceived grows by every byte read and is passed to listeners.
		this.bytesReceived += read;
		{
		    double progress = (((double)(this.pendingCount-this.items.size()))/this.pendingCount);
		    // The current tile adds its own fraction of one tile's share; e.g. 4096 of 8000 bytes
		    // with pendingCount 4 adds 4096/32000 = 0.128, so 0.25 becomes 0.378.
		    double fraction = (size > 0) ? (((double)total) / (size*this.pendingCount)) : 0.0;
		    for (int i = 0; i < this.listeners.length; i++)
			this.listeners[i].onProgress(true, this.bytesReceived, (progress + fraction));
		}
	    }
	    // Only a known size can be checked; the thrown exception is logged below and the job
	    // returns false.
	    if (size >= 0 && total < size)
		throw new IOException("Unexpected end of stream");
	    byte[] bytes = buffer.toByteArray();
	    in.close();
	    conn.close();
	    in = null;
	    conn = null;
	    job.setImage(new ImageHolder(bytes));
	    // A failed cache write is ignored; the tile still counts as loaded.
	    try {
		cache = Services.getFileSystem().openFile("cache/" + job.getFileName());
		cache.open(100003);
		cache.writeBytes(bytes);
		cache.close();
	    } catch (Exception e) { try { cache.close(); } catch (Exception e2) {} }
	    return true;
	} catch (Exception e) {
	    Services.getLogger().logError("NetworkServiceJ2ME.load(" + job.getUrl() + ") failed.", e);
	    try {
		if (in != null)
		    in.close();
		if (conn != null)
		    conn.close();
	    } catch (Exception e2) {
		Services.getLogger().logError("NetworkServiceJ2ME: failed to close streams.", e2);
	    }
	}
	return false;
    }

    public final void run() {
	// Polls the base queue every 100 ms while running is set.
	while (this.running) {
	    drain();
	    try { Thread.sleep(100); } catch (InterruptedException e) {}
	}
    }
}
