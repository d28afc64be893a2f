package unnamed;

import javax.microedition.lcdui.ChoiceGroup;

public final class MultipleChoiceGroup
    extends ChoiceGroup
    implements ChoiceList2
{
    public MultipleChoiceGroup(String title)
    {
	// MULTIPLE lets several contacts be checked at once.
	super(title, ChoiceGroup.MULTIPLE);
    }

    public final int size4()
    {
	return size();
    }

    public final void setSelected(int index, boolean selected)
    {
	setSelectedIndex(index, selected);
    }

    public final void append4(String text)
    {
	// Entries carry no image.
	append(text, null);
    }

    public final String getString(int position)
    {
	return super.getString(position);
    }
}
