package unnamed;

/** One library's entry in the user-agent string. */
public final class VersionEntry {
}
