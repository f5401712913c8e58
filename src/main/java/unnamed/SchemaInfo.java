/*
 * Bundles a message instance, an info string and an object array, each assigned once at
 * construction.
 */
package unnamed;

public final class SchemaInfo {
    public final LiteMessage instance;
    public final String info;
    public final Object[] objects;

    public SchemaInfo(LiteMessage instance, String info, Object[] objects) {
        this.instance = instance;
        this.info = info;
        this.objects = objects;
    }
}
