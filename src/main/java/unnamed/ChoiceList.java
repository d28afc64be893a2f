/*
 * Adapts an exclusive MIDP ChoiceGroup to the RadioButtonGroup interface, so at most one entry is
 * selected; each method passes straight to the matching ChoiceGroup call.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * J2ME implementation of the RadioButtonGroup interface
 */
public final class ChoiceList extends ChoiceGroup implements RadioButtonGroup {

	public ChoiceList(String label) {

		super(label, ChoiceGroup.EXCLUSIVE);
	}

    public final int getCount() {

        return super.size();
    }

    public final void clear() {

        super.deleteAll();
    }

    public final void select(int ix) {

        super.setSelectedIndex(ix, true);
    }

    public final void append(String text) {

        // Entries are added as text only, with a null image.
        super.append(text, null);
    }

    public final String getItemAt(int ix) {

        return super.getString(ix);
    }
}
