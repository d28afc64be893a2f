package unnamed;

public final class Element extends Type {

    public final QualifiedName name;
    public final Type type;

    public final boolean isArray;
    public final boolean isOptional;
    public final boolean isNillable;

    public final int minOccurs;
    public final int maxOccurs;


    /**
     * A maxOccurs of -1 means unbounded. min must be >= 0, and max must be >= 1 or -1 and not
     * below min. For example, (0,-1) sets isOptional and isArray, while (1,1) sets neither.
     * A type that is itself an Element is rejected.
     */
    public Element(QualifiedName name, Type type, int minOccurs,
            int maxOccurs, boolean isNillable) throws IllegalArgumentException {
        super(9);

        if (name == null || type == null || type instanceof Element)
            throw new IllegalArgumentException();

        this.name = name;
        this.type = type;
        if (minOccurs < 0 || (maxOccurs <= 0 && maxOccurs != -1))
            throw new IllegalArgumentException("[min|max]Occurs must >= 0");
        if (maxOccurs < minOccurs && maxOccurs != -1)
            throw new IllegalArgumentException("maxOccurs must > minOccurs");
        this.minOccurs = minOccurs;
        isOptional = minOccurs == 0;
        this.maxOccurs = maxOccurs;
        // True for any max above 1, not only for -1.
        isArray = maxOccurs > 1 || maxOccurs == -1;
        this.isNillable = isNillable;
    }

    /**
     * Defaults to exactly one occurrence, not nillable.
     */
    public Element(QualifiedName name, Type type)
            throws IllegalArgumentException {
        super(9);

        if (name == null || type == null || type instanceof Element)
            throw new IllegalArgumentException();

        this.name = name;
        this.type = type;
        minOccurs = 1;
        maxOccurs = 1;
        isArray = false;
        isOptional = false;
        isNillable = false;
    }
}
