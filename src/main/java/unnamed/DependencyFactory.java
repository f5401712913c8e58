/*
 * Builds a component object, given a DependencyContainer to read from.
 */
package unnamed;

public interface DependencyFactory {
    Object createComponent(DependencyContainer container);
}
