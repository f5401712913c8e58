/*
 * Holds an initial count, plus a volatile static slot for one shared instance.
 */
package unnamed;

public final class VersionRegistry {
    public static volatile VersionRegistry instance;

    public final int initialCount;

    public VersionRegistry(int initialCount) {
        this.initialCount = initialCount;
    }
}
