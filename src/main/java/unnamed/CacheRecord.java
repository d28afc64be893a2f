package unnamed;

/**
 * Links a source url to its local path, with a timestamp.
 */
public final class CacheRecord
{
	public String url;
	public String path;
	public long timestamp;
}
