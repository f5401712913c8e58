/*
 * Compares ints with == and hashes each int to itself.
 */
package unnamed;

public final class EnumValues {
    public static boolean equal(int a, int b) {
        return a == b;
    }

    public static int hash(int value) {
        return value;
    }
}
