/*
 * Yields a Set for each QualifiedType it is asked about.
 */
package unnamed;

import java.util.Set;

public interface DependencyContainer {
    Set getSet(QualifiedType type);
}
