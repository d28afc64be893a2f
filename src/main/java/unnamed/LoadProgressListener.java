package unnamed;

/**
 * Receives the tile loader's progress; MapControl registers itself with the tile loader.
 */
public interface LoadProgressListener
{
	public abstract void onProgress(boolean loading, long bytesReceived, double progress);
}
