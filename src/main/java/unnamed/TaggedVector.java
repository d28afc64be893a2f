/*
 * A Vector with an integer tag and an active flag, both set by the constructor.
 */
package unnamed;

import java.util.Vector;

public final class TaggedVector extends Vector {

    public int          tag;
    public boolean      active;

    /**
     *  Creates a new instance.
     */
    public TaggedVector(int tag, boolean active) {
        this.tag = tag;
        this.active = active;
    }
}
