/*
 * Declares a labelled form item with indexed string options, each carrying a selected flag.
 */
package unnamed;

public interface CheckList extends FormItem
{
    public void setLabel(String value);
    public String getLabel();
    public void append(String option);   
    public String getString(int i);
    public void setSelected(int i, boolean flag);
    public boolean isSelected(int i);
    public int getCount();
}
