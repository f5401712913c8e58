/*
 * Exposes one shared ConstantValue instance, created once when the class loads.
 */
package unnamed;

public abstract class AbstractSingletonHolder implements ValueSource {
    public static final ConstantValue SHARED_DEFAULT = new ConstantValue(2);
}
