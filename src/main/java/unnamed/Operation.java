package unnamed;

/**
 * Base class whose methods do nothing by default;
 * newInstance() returns a SoapOperation
 */
public class Operation {
	public static Operation newInstance(QualifiedName name, Element input, Element output) {
		// This always returns a SoapOperation, whatever arguments are given.
		return new SoapOperation(name, input, output);
	}

	public void setProperty(String name, String value)
			throws IllegalArgumentException {
	}

	public Object invoke(Object params) throws WrappedException {
		// The base returns null for every parameter.
		return null;
	}

}
