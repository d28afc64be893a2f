/*
 * Saves and restores the state of a FormScreen, keeping one record per item at the item's own
 * index in the named store. save turns an item into a string and writes its bytes. load reads the
 * same indexes back and reapplies them, so the form must hold the same items in the same order
 * both times. Choice items are stored as a count followed by label|true|false pairs, each field
 * ending in a pipe.
 */
package unnamed;

/**
 * This class implements the default form serializer
 */
public final class FormSerializer {

	/**
	 * Text elements store an empty string. An unsupported control throws RuntimeException after
	 * the records for the earlier items have already been written.
	 */
	public static void save(FormScreen f, String storeName) throws ExchangeException {
		for (int i = 0; i < f.size(); i++) {
			String data = "";
			final FormItem s = f.getItem(i);
			if (s instanceof EditableField) {
				final EditableField t = (EditableField) s;
				data = t.getText();
				if (data == null) {
					data = "";
				}
			} else if (s instanceof RadioButtonGroup) {
				final RadioButtonGroup b = (RadioButtonGroup) s;
				// Example: a group with labels A and B, where B is selected, gives
				// "2|A|false|B|true|".
				data = b.getCount() + "|";
				for (int index = 0; index < b.getCount(); index++) {
					if (b.getSelectedIndex() == index) {
						data += b.getItemAt(index) + "|" + "true" + "|";
					} else {
						data += b.getItemAt(index) + "|" + "false" + "|";
					}
				}
			} else if (s instanceof CheckBox) {
				final CheckBox c = (CheckBox) s;
				// A check box uses the same layout with a count of 1, such as "1|name|true|", so
				// load finds its state at record[2].
				data = 1 + "|";
				if (c.isChecked()) {
					data += c.getName() + "|" + "true" + "|";
				} else {
					data += c.getName() + "|" + "false" + "|";
				}

			} else if (s instanceof CheckList) {
				final CheckList array = (CheckList) s;
				data = array.getCount() + "|";
				for (int j = 0; j < array.getCount(); j++) {
					if (array.isSelected(j)) {
						data += array.getString(j) + "|" + "true" + "|";
					} else {
						data += array.getString(j) + "|" + "false" + "|";
					}
				}
			} else if (!(s instanceof TextElement)) {
				throw new RuntimeException("Unsupported Control: " + s.toString());
			}
			final byte[] buffer = Services.getObjectFactory().toBytes(data);
			Services.getRecordStoreAccess().writeRecord(storeName, i, buffer);
		}
	}

	/**
	 * Returns true once every item is restored; a missing record throws. An empty record, which an
	 * empty text field or a static text saves and which may read back as null, restores as empty
	 * text.
	 */
	public static boolean load(FormScreen f, String storeName) throws ExchangeException {
		for (int i = 0; i < f.size(); i++) {
			final byte[] buffer = Services.getRecordStoreAccess().readRecord(storeName, i);
			final String data = Services.getObjectFactory().toText(buffer);
			final FormItem s = f.getItem(i);
			if (s instanceof EditableField) {
				final EditableField t = (EditableField) s;
				t.setText(data);
			} else if (s instanceof RadioButtonGroup) {
				final RadioButtonGroup b = (RadioButtonGroup) s;
				// The count is at [0] and pair k is at [2k+1] and [2k+2]. A record that fails to
				// parse throws inside the try and is only logged, leaving the group as it was.
				final String[] record = Format.split(data, '|');

				try {
					final int count = Integer.parseInt(record[0]);
					final String[] labels = new String[count];
					final boolean[] isSet = new boolean[count];

					for (int index = 0; index < count; index++) {
						labels[index] = record[index * 2 + 1];
						isSet[index] = record[index * 2 + 2].equals("true");

						// For indexes past getCount(), the stored label is passed to append.
						if (index >= b.getCount()) {
							b.append(labels[index]);
						}

						if (isSet[index]) {
							b.select(index);
						}
					}
				} catch (Exception e) {
					Services.getLogger().logError("Default Form Serailizer: Failed to restore RadioButtonGroup: " + e + " " + data);
				}

			} else if (s instanceof CheckList) {
				final CheckList array = (CheckList) s;
				final String[] record = Format.split(data, '|');

				try {
					final int count = Integer.parseInt(record[0]);
					final String[] labels = new String[count];
					final boolean[] isSet = new boolean[count];

					for (int index = 0; index < count; index++) {
						labels[index] = record[index * 2 + 1];
						isSet[index] = record[index * 2 + 2].equals("true");
					}

					// Stored labels are parsed but only the flags are applied by position; an
					// exception here is caught and logged like a parse failure.
					for (int index = 0; index < count; index++) {
						array.setSelected(index, isSet[index]);
					}

				} catch (Exception e) {
					Services.getLogger().logError("Default Form Serailizer: Failed to restore CheckList: " + e + " " + data);
				}
			} else if (s instanceof CheckBox) {
				final CheckBox c = (CheckBox) s;
				final String[] record = Format.split(data, '|');
				// This case has no try, so a record shorter than three fields throws out of load.
				final boolean isSet = record[2].equals("true");
				c.setChecked(isSet);

			}
		}
		return true;
	}
}
