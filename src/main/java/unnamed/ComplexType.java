/*
 * Passes 8 to the Type constructor and exposes a public Element array.
 */
package unnamed;

public final class ComplexType
    extends Type
{
    public Element[] elements;

    public ComplexType()
    {
	super(8);
    }
}
