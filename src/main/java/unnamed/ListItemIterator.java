/*
 * Read-only ListIterator over an IndexedList, with a cursor that sits between elements: next reads
 * at the cursor and then advances, while previous steps back and then reads. The list size is
 * captured once at construction and bounds both directions. add and set always throw.
 */
package unnamed;

import java.util.ListIterator;

public final class ListItemIterator extends BaseIterator implements ListIterator {
    public final IndexedList list;
    public final int size;
    public int cursor;

    public ListItemIterator(IndexedList list, int index) {
        super(4);
        int size = list.size();
        // The index may equal size, which starts past the end: with size 3 and index 3, hasNext is
        // false and previous returns element 2.
        if (index < 0 || index > size) {
            ComponentFactory.throwIndexOutOfBounds(CheckMessages.positionMessage("index", index, size));
        }
        this.size = size;
        this.cursor = index;
        this.list = list;
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    public final Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public final boolean hasNext() {
        return cursor < size;
    }

    @Override
    public final boolean hasPrevious() {
        return cursor > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            return getItem(cursor++);
        }
        IterationErrors.throwNoSuchElement();
        return null;
    }

    @Override
    public final int nextIndex() {
        return cursor;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            return getItem(--cursor);
        }
        IterationErrors.throwNoSuchElement();
        return null;
    }

    @Override
    public final int previousIndex() {
        return cursor - 1;
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
