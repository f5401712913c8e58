/*
 * A minimal random-access list: a size, and an element by index.
 */
package unnamed;

public interface IndexedList {
    int size();

    Object get(int index);
}
