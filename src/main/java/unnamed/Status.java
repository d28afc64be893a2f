package unnamed;

/**
 * Status values are compared by identity, so use the shared constants rather than creating new
 * instances.
 */
public class Status
{
    public final int value;

    public static final Status NONE=new Status(0);
    public static final Status LOADING;
    public static final Status READY;
    public static final Status FAILED;
    public static final Status CANCELLED;

    /**
     * Codes 1 to 7 are created in order, but only 3, 4, 6 and 7 get named constants.
     */
    static
    {
        new Status(1);
        new Status(2);
        LOADING=new Status(3);
        READY=new Status(4);
        new Status(5);
        FAILED=new Status(6);
        CANCELLED=new Status(7);
    }

    public Status(int value)
    {
        this.value=value;
    }
}
