/*
 * Groups several small factories in one class whose integer type picks the behaviour.
 * createCollection returns a new empty map, list, set or deque, and createComponent either builds
 * a UserAgentSource or returns the get() result of an ExecutorsRegistrar field. getComponents
 * forwards to the registrar. The static helpers each build a message by plain concatenation and
 * always throw, so a failing check needs only one call. The last three helpers only cast their
 * argument or return a constant.
 */
package unnamed;

import android.app.UiModeManager;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.gson.internal.LinkedTreeMap;

import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class ComponentFactory implements RegistrarProcessor, InstanceConstructor, ContainerFactory, DependencyFactory {
    /**
     * Selects the branch in both create methods; a code that matches no case takes that method's
     * default branch instead of failing.
     */
    public final int type;

    public ComponentFactory(int type) {
        this.type = type;
    }

    @Override
    public final List getComponents(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public final Object createCollection() {
        // Each call returns a new empty instance: type 10 gives a LinkedTreeMap built with true,
        // 15 gives an ArrayList, and any code outside 10..17 gives an ArrayDeque.
        switch (this.type) {
            case 10:
                return new LinkedTreeMap(true);
            case 11:
                return new LinkedHashMap();
            case 12:
                return new TreeMap();
            case 13:
                return new ConcurrentHashMap();
            case 14:
                return new ConcurrentSkipListMap();
            case 15:
                return new ArrayList();
            case 16:
                return new LinkedHashSet();
            case 17:
                return new TreeSet();
            default:
                return new ArrayDeque();
        }
    }

    @Override
    public final Object createComponent(DependencyContainer container) {
        switch (this.type) {
            case 20: {
                // Gathers every registered VersionEntry into one set, which becomes the input of
                // the returned source.
                Set versions = container.getSet(QualifiedType.of(VersionEntry.class));
                // lazily created shared registry, double-checked
                VersionRegistry registry = VersionRegistry.instance;
                if (registry == null) {
                    // The second null check under the class lock stops two threads that both saw
                    // null from each building and publishing their own registry; once the instance
                    // is set, later calls skip the lock.
                    synchronized (VersionRegistry.class) {
                        registry = VersionRegistry.instance;
                        if (registry == null) {
                            registry = new VersionRegistry(0);
                            VersionRegistry.instance = registry;
                        }
                    }
                }
                return new UserAgentSource(versions, registry);
            }
            // Types 27, 28 and any other code each return the get() result of a different
            // ExecutorsRegistrar field, so no new object is built here.
            case 27:
                return ExecutorsRegistrar.a.get();
            case 28:
                return ExecutorsRegistrar.c.get();
            default:
                return ExecutorsRegistrar.b.get();
        }
    }

    /**
     * The message is the prefix followed by value.toString() with no separator; a null value makes
     * toString throw NullPointerException instead.
     */
    public static void throwMessageException(Object value, String message) {
        throw new MessageException(new StringBuilder(message).append(value.toString()).toString());
    }

    /**
     * Appends the six arguments in order with no separators, so the string parts must carry their
     * own spacing; for example ("Index ", 5, " out of ", 0, "..", 3) gives "Index 5 out of 0..3".
     */
    public static void throwIndexOutOfBoundsRange(String str, int i, Object obj, int i2, Object obj2, int i3) {
        throw new IndexOutOfBoundsException(new StringBuilder(str).append(i).append(obj).append(i2).append(obj2).append(i3).toString());
    }

    /**
     * A null suffix is appended as the text null and does not fail.
     */
    public static void throwIllegalArgumentWithValue(String message, long value, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).append(suffix).toString());
    }

    public static void throwIllegalStateWithValues(String message, Object value, Object suffix) {
        throw new IllegalStateException(new StringBuilder(message).append(value).append(suffix).toString());
    }

    public static void throwIllegalStateWithValue(Object value, String message) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * The message comes from message.toString(), so a null argument throws NullPointerException
     * before the IllegalArgumentException can be built.
     */
    public static void throwIllegalArgument(Object message) {
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Unchecked cast: an object of the wrong type fails here with ClassCastException.
     */
    public static UiModeManager.ContrastChangeListener asContrastChangeListener(Object listener) {
        return (UiModeManager.ContrastChangeListener) listener;
    }

    public static LinkOption noFollowLinks() {
        return LinkOption.NOFOLLOW_LINKS;
    }

    /**
     * Casts to java.nio.file.Path, not the graphics Path type.
     */
    public static Path asPath(Object path) {
        return (Path) path;
    }
}
