/*
 * A ValueSource holding one int that is fixed at construction.
 */
package unnamed;

public final class ConstantValue implements ValueSource {
    public final int value;

    public ConstantValue(int value) {
        this.value = value;
    }
}
