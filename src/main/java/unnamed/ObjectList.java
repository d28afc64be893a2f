/*
 * Maps list-style calls onto Vector's element methods.
 */
package unnamed;

import java.util.Vector;

/**
 * Vector adapter for ElementList. Index methods throw ArrayIndexOutOfBoundsException for bad
 * indices, as Vector does.
 */
public final class ObjectList extends Vector implements ElementList {
    public final void clear() {
	super.removeAllElements();
    }

    public final boolean add(Object item) {
	super.addElement(item);
	// Always reports success, since addElement appends without rejecting duplicates or null.
	return true;
    }

    public final Object get(int index) {
	return super.elementAt(index);
    }

    public final Object removeAt(int index) {
	// Reading the element first both returns it and throws before anything is removed if the index
	// is bad.
	Object removedObject = super.elementAt(index);
	super.removeElementAt(index);
	return removedObject;
    }

    public final boolean remove(Object item) {
	return super.removeElement(item);
    }

    public final Object set(int index, Object item) {
	Object removedObject = this.get(index);
	super.setElementAt(item, index);
	return removedObject;
    }
}
