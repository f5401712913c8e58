package unnamed

import java.util.concurrent.ScheduledExecutorService
import org.junit.Assert.*
import org.junit.Test

class ComponentFactoryTest {
    private val versions = setOf(VersionEntry())
    private val c = DependencyContainer { if (it == QualifiedType.of(VersionEntry::class.java)) versions else null }
    private fun make(t: Int) = ComponentFactory(t).createComponent(c)

    @Test fun collections() {
        val names = "LinkedTreeMap LinkedHashMap TreeMap ConcurrentHashMap ConcurrentSkipListMap ArrayList LinkedHashSet TreeSet ArrayDeque"
        assertEquals(names, (10..18).joinToString(" ") { ComponentFactory(it).createCollection().javaClass.simpleName })
        @Suppress("UNCHECKED_CAST")
        (ComponentFactory(10).createCollection() as MutableMap<String, Any?>)["k"] = null
    }

    @Test fun components() {
        val a = make(20) as UserAgentSource
        val b = make(20) as UserAgentSource
        assertSame(versions, a.versions)
        assertNotNull(a.registry)
        assertSame(a.registry, b.registry)
        val ex = listOf(27, 28, 29).map { make(it) as ScheduledExecutorService }
        assertEquals(3, ex.toSet().size)
        assertEquals(ex, listOf(27, 28, 29).map(::make))
        val list = listOf(1)
        assertSame(list, ComponentFactory(0).getComponents { list })
    }

    @Test fun throwHelpers() {
        listOf<Triple<Class<out Throwable>, String, () -> Unit>>(
            Triple(MessageException::class.java, "m1") { ComponentFactory.throwMessageException(1, "m") },
            Triple(IndexOutOfBoundsException::class.java, "a1b2c3") { ComponentFactory.throwIndexOutOfBoundsRange("a", 1, "b", 2, "c", 3) },
            Triple(IllegalArgumentException::class.java, "a5b") { ComponentFactory.throwIllegalArgumentWithValue("a", 5, "b") },
            Triple(IllegalStateException::class.java, "a12") { ComponentFactory.throwIllegalStateWithValues("a", 1, 2) },
            Triple(IllegalStateException::class.java, "a1") { ComponentFactory.throwIllegalStateWithValue(1, "a") },
            Triple(IllegalArgumentException::class.java, "m") { ComponentFactory.throwIllegalArgumentMessage("m") },
            Triple(IndexOutOfBoundsException::class.java, "m") { ComponentFactory.throwIndexOutOfBounds("m") },
            Triple(IllegalArgumentException::class.java, "7") { ComponentFactory.throwIllegalArgument(7) },
        ).forEach { (type, msg, f) -> assertEquals(msg, assertThrows(type) { f() }.message) }
    }
}
