package unnamed;

/** Verifies an enum field's values. */
public final class FieldVerifiers {
    public static final FieldVerifiers VERIFIER = new FieldVerifiers();
}
