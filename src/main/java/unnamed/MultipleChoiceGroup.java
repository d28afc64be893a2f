/*
 * Adapts the platform multiple-choice ChoiceGroup to the CheckList interface, with getCount mapped
 * to size and setSelected mapped to setSelectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

public final class MultipleChoiceGroup
    extends ChoiceGroup
    implements CheckList
{
    public MultipleChoiceGroup(String title)
    {
	// MULTIPLE lets several contacts be checked at once.
	super(title, ChoiceGroup.MULTIPLE);
    }

    public final int getCount()
    {
	return size();
    }

    /**
     * In a MULTIPLE group this sets only this entry's state and leaves the other entries as they
     * are.
     */
    public final void setSelected(int index, boolean selected)
    {
	setSelectedIndex(index, selected);
    }

    public final void append(String text)
    {
	// Entries carry no image.
	append(text, null);
    }

    public final String getString(int position)
    {
	return super.getString(position);
    }
}
