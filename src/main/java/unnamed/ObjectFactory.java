/*
 * Creates date, list and byte-string helpers; null inputs map to an empty array or empty string,
 * and conversions use the platform default encoding.
 */
package unnamed;

public final class ObjectFactory {
    public final DateTime createDateTime(long time) {
	return new DateTime(time);
    }

    public final ElementList createList() {
	return new ObjectList();
    }

    public final byte[] toBytes(String string) {
	if (string == null)
	    return new byte[0];
	else
	    return string.getBytes();
    }

    public final String toText(byte[] bytes) {
	if (bytes == null)
	    return "";
	else
	    return new String(bytes);
    }
}
