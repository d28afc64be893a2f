/*
 * Namespace-plus-local-name value whose equality and hash use both parts. toString renders
 * "{uri}local", or only the local name when the namespace is empty.
 */
package unnamed;

public final class QualifiedName {

	public final String namespaceUri;
	
	public final String localPart;

	public QualifiedName(String namespaceUri, String localPart) {
		this(namespaceUri, localPart, "");
	}

	/**
	 * A null namespace URI becomes "", so a name built with null equals one built with "". A null
	 * local part or prefix throws IllegalArgumentException.
	 */
	private QualifiedName(String namespaceUri, String localPart, String prefix) {
		this.namespaceUri = (namespaceUri == null) ? "" : namespaceUri;
		if (localPart == null) {
			throw new IllegalArgumentException("local part cannot be \"null\" when creating a QName");
		}
		this.localPart = localPart;
		if (prefix == null) {
			throw new IllegalArgumentException("prefix cannot be \"null\" when creating a QName");
		}
	}
	
	public final boolean equals(Object o) {
		if (o == null || !(o instanceof QualifiedName)) {
			return false;
		}
		QualifiedName qn = (QualifiedName) o;
		return namespaceUri.equals(qn.namespaceUri) &&
				localPart.equals(qn.localPart);
	}
	
	public final int hashCode() {
		return namespaceUri.hashCode() ^ localPart.hashCode();
	}
	
	public final String toString() {
		return namespaceUri.equals("") ? localPart : '{' + namespaceUri + '}' + localPart;
	}
	
}
