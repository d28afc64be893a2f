/*
 * Adapts the MIDP StringItem to TextElement, with setValue replacing the shown text and a line
 * break after each item.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

public final class ValueItem extends StringItem implements TextElement
{

    public ValueItem( String label, String text )
    {
        super(label, text);
        super.setLayout(LAYOUT_NEWLINE_AFTER);
    }

    public final void setValue(String text)
    {
        super.setText(text);
    }
}
