/*
 * Lets command handling read and replace a display label, via getLabel() and setLabel().
 */
package unnamed;

public interface LabelledItem 
{
	public String getLabel();
	public void setLabel(String s);
}
