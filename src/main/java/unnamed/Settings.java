package unnamed;

/**
 * Base class whose methods do nothing by default;
 * create() returns a StorageSettings
 */
public class Settings {
	public static Settings create(QualifiedName n, ModelGroupParticle v1, ModelGroupParticle v2) {
		// This always returns a StorageSettings, whatever arguments are given.
		return new StorageSettings(n, v1, v2);
	}

	public void setValue(String param1, String param2)
			throws IllegalArgumentException {
	}

	public Object getValue(Object param) throws WrappedException {
		// The base returns null for every parameter.
		return null;
	}

}
