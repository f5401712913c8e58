/*
 * Holds a raw Set of versions and a VersionRegistry, each assigned once in the constructor.
 */
package unnamed;

import java.util.Set;

public final class UserAgentSource {
    public final Set versions;
    public final VersionRegistry registry;

    public UserAgentSource(Set versions, VersionRegistry registry) {
        this.versions = versions;
        this.registry = registry;
    }
}
