/*
 * Declares a labelled form item whose shown value can be replaced as text.
 */
package unnamed;

public interface TextElement extends FormItem {
    public void setValue(String value);
    public void setLabel( String value );
    public String getLabel();
}
