package unnamed;

/**
 * Receives position fixes; MapControl registers itself with the position service.
 */
public interface LocationListener2
{
	public abstract void onFix(boolean received, long timestamp, double accuracy);
}
