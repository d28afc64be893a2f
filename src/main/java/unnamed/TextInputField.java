/*
 * Wraps the MIDP TextField as an EditableField, so form code such as the serializer reads and
 * writes it through getText and setText. Style codes given to the constructor and to setLayout go
 * through one mapping to TextField constraints.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TextInputField extends TextField implements EditableField {

	public TextInputField(String label, String text, int maxSize, int style) {
		super(label, text, maxSize, mapConstraints(style));
	}

	// maps the application's input style codes to MIDP constraints
	private static int mapConstraints(int constraints) {

		switch (constraints) {
			case 1001:
				return TextField.ANY;
			case 1002:
				return TextField.EMAILADDR;
			case 1003:
				return TextField.PASSWORD;
			case 1004:
				return TextField.EMAILADDR;
			case 1005:
				return TextField.URL;
			case 1006:
				return TextField.PHONENUMBER;
			case 1007:
				return TextField.NON_PREDICTIVE;
			case 1008:
				return TextField.DECIMAL;
			case 1009:
				return TextField.NUMERIC;
			default:
				return TextField.ANY;
		}
	}

	/**
	 * A constraint change that the device rejects is only logged, so no exception reaches the
	 * caller.
	 */
	public final void setLayout(int style) {
		try {
			super.setConstraints(mapConstraints(style));
		} catch (Exception e) {
			Services.getLogger().logError("TextInputJ2ME.setStyle(): " + this.getLabel() + ": setStyle() failed: " + e);
		}
	}

	public final String getText() {
		return super.getString();
	}

	public final void setText(String s) {
		// MIDP lets null empty the field; MicroEmulator's TextField throws on it.
		super.setString(s == null ? "" : s);
	}
}
