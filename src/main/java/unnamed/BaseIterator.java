/*
 * Base for read-only iterators: it stores an int kind, and remove() always throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;

public abstract class BaseIterator implements Iterator {
    public final int kind;

    protected BaseIterator(int kind) {
        this.kind = kind;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("This iterator is read-only");
    }
}
