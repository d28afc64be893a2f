package unnamed;

/**
 * The list that ObjectFactory.createList hands out (an ObjectList, a Vector underneath).
 */
public interface ElementList {

    void clear();

    boolean add(Object item);

    Object get(int index);

    Object removeAt(int index);

    boolean remove(Object item);

    Object set(int index, Object item);

    int size();

    int capacity();

    void ensureCapacity(int minCapacity);

    void copyInto(Object[] array);
}
