/*
 * A class with no state whose one shared instance is VERIFIER.
 */
package unnamed;

public final class FieldVerifiers {
    public static final FieldVerifiers VERIFIER = new FieldVerifiers();
}
