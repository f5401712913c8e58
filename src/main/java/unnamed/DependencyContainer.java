package unnamed;

import java.util.Set;

/** The components available to a component being created. */
public interface DependencyContainer {
    Set getSet(QualifiedType type);
}
