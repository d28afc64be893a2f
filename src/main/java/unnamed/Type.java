package unnamed;

/**
 * Type values are compared by identity, so use the shared constants rather than creating new
 * instances.
 */
public class Type
{
    public final int value;

    public static final Type BOOLEAN=new Type(0);
    public static final Type FLOAT;
    public static final Type INT;
    public static final Type SHORT;
    public static final Type STRING;

    /**
     * Codes 1 to 7 are created in order, but only 3, 4, 6 and 7 get named constants.
     */
    static
    {
        new Type(1);
        new Type(2);
        FLOAT=new Type(3);
        INT=new Type(4);
        new Type(5);
        SHORT=new Type(6);
        STRING=new Type(7);
    }

    public Type(int value)
    {
        this.value=value;
    }
}
