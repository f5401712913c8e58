package unnamed;

/**
 * Holds constant arrays of attribute resource IDs that mix framework attributes with app-defined
 * ones, plus a shared zero-length array.
 */
public abstract class ResourceIds {
    public static final int[] ACTIVITY_ATTRS = {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, 2130903087, 2130903241};
    public static final int[] PREFERENCE_ATTRS = {2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214};
    public static final int[] EMPTY_IDS = new int[0];
    public static final int[] OVERLAY_IDS = new int[]{2130903213, 2130903214, 2130903216};
}
