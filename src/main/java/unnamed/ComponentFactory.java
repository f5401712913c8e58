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
import java.util.concurrent.ScheduledExecutorService;

public final class ComponentFactory implements RegistrarProcessor, InstanceConstructor, ContainerFactory, DependencyFactory {
    public final int type;

    public ComponentFactory(int i) {
        this.type = i;
    }

    @Override
    public final List getComponents(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public final Object createCollection() {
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
                Set versions = container.getSet(QualifiedType.of(VersionEntry.class));
                // lazily created shared registry, double-checked
                VersionRegistry registry = VersionRegistry.instance;
                if (registry == null) {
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
            case 27:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 28:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            default:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
        }
    }

    public static void throwMessageException(Object obj, String str) {
        throw new MessageException(new StringBuilder(str).append(obj.toString()).toString());
    }

    public static void throwIndexOutOfBoundsRange(String str, int i, Object obj, int i2, Object obj2, int i3) {
        throw new IndexOutOfBoundsException(new StringBuilder(str).append(i).append(obj).append(i2).append(obj2).append(i3).toString());
    }

    public static void throwIllegalArgumentWithValue(String str, long j, Object obj) {
        throw new IllegalArgumentException(new StringBuilder(str).append(j).append(obj).toString().toString());
    }

    public static void throwIllegalStateWithValues(String str, Object obj, Object obj2) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).append(obj2).toString().toString());
    }

    public static void throwIllegalStateWithValue(Object obj, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString().toString());
    }

    public static void throwIllegalArgumentMessage(String obj) {
        throw new IllegalArgumentException(obj);
    }

    public static void throwIndexOutOfBounds(String obj) {
        throw new IndexOutOfBoundsException(obj);
    }

    public static void throwIllegalArgument(Object obj) {
        throw new IllegalArgumentException(obj.toString());
    }

    public static UiModeManager.ContrastChangeListener asContrastChangeListener(Object obj) {
        return (UiModeManager.ContrastChangeListener) obj;
    }

    public static LinkOption noFollowLinks() {
        return LinkOption.NOFOLLOW_LINKS;
    }

    public static Path asPath(Object obj) {
        return (Path) obj;
    }
}
