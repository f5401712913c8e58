package unnamed;

public final class CheckMessages {
    /** Says why a position is out of bounds: below 0, or past the size. */
    public static String positionMessage(String name, int index, int size) {
        if (index < 0) {
            return name + " (" + index + ") is negative";
        }
        return name + " (" + index + ") is greater than the size (" + size + ")";
    }
}
