package unnamed;

public final class ModelGroupParticle extends Status {

    public final QualifiedName term;
    public final Status content;

    public final boolean isUnbounded;
    public final boolean isMinZero;
    public final boolean isMixed;

    public final int minOccurs;
    public final int maxOccurs;


    /**
     * A maxOccurs of -1 means unbounded. min must be >= 0, and max must be >= 1 or -1 and not
     * below min. For example, (0,-1) sets isMinZero and isUnbounded, while (1,1) sets neither.
     * Content that is itself a ModelGroupParticle is rejected.
     */
    public ModelGroupParticle(QualifiedName term, Status content, int minOccurs,
            int maxOccurs, boolean isMixed) throws IllegalArgumentException {
        super(9);

        if (term == null || content == null || content instanceof ModelGroupParticle)
            throw new IllegalArgumentException();

        this.term = term;
        this.content = content;
        if (minOccurs < 0 || (maxOccurs <= 0 && maxOccurs != -1))
            throw new IllegalArgumentException("[min|max]Occurs must >= 0");
        if (maxOccurs < minOccurs && maxOccurs != -1)
            throw new IllegalArgumentException("maxOccurs must > minOccurs");
        this.minOccurs = minOccurs;
        isMinZero = minOccurs == 0;
        this.maxOccurs = maxOccurs;
        // True for any max above 1, not only for -1.
        isUnbounded = maxOccurs > 1 || maxOccurs == -1;
        this.isMixed = isMixed;
    }

    /**
     * Defaults to exactly one occurrence, not mixed.
     */
    public ModelGroupParticle(QualifiedName term, Status content)
            throws IllegalArgumentException {
        super(9);

        if (term == null || content == null || content instanceof ModelGroupParticle)
            throw new IllegalArgumentException();

        this.term = term;
        this.content = content;
        minOccurs = 1;
        maxOccurs = 1;
        isUnbounded = false;
        isMinZero = false;
        isMixed = false;
    }
}
