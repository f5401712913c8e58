/*
 * An empty final class; the tests use its instances as set elements.
 */
package unnamed;

public final class VersionEntry {
}
