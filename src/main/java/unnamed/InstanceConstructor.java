/*
 * Declares one factory method that returns a collection object.
 */
package unnamed;

public interface InstanceConstructor {
    Object createCollection();
}
