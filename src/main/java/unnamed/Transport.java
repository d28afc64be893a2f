package unnamed;

/**
 * Base class whose methods do nothing by default
 */
public class Transport {
	public static StreamSource current() throws ParseFault {
		// The base returns null, which means no current source.
		return null;
	}

	public void connect(String param1, String param2, String param3,
			StringTable param4) throws ParseFault {
	}

	public void send(String param1, String param2, String param3)
			throws ParseFault {
	}

	public void write(char[] param1, int param2, int param3)
			throws ParseFault {
	}

	public static void fail(NamedItem exception) throws ParseFault {
		// The given object is thrown unchanged.
		throw exception;
	}

}
