/*
 * Checks ComponentFactory by type code. Codes 10 to 18 create nine distinct collection classes.
 * Code 20 creates a UserAgentSource over the container's VersionEntry set, with one shared
 * VersionRegistry. Codes 27 to 29 return three different executors, and the same ones on every
 * request. The throw helpers join each string to the number that follows it, with no separator.
 */
package unnamed

import java.util.concurrent.ScheduledExecutorService
import org.junit.Assert.*
import org.junit.*

class ComponentFactoryTest {
    private val versions = setOf(VersionEntry())
    // The container answers only the VersionEntry type; every other lookup gets null.
    private val c = DependencyContainer { if (it == QualifiedType.of(VersionEntry::class.java)) versions else null }
    private fun make(t: Int) = ComponentFactory(t).createComponent(c)

    @Test fun collectionsAndComponents() {
        val names = "LinkedTreeMap LinkedHashMap TreeMap ConcurrentHashMap ConcurrentSkipListMap ArrayList LinkedHashSet TreeSet ArrayDeque"
        assertEquals(names, (10..18).joinToString(" ") { ComponentFactory(it).createCollection().javaClass.simpleName })
        @Suppress("UNCHECKED_CAST")
        (ComponentFactory(10).createCollection() as MutableMap<String, Any?>)["k"] = null
        val a = make(20) as UserAgentSource
        assertSame(versions, a.versions)
        assertSame(a.registry, (make(20) as UserAgentSource).registry)
        val ex = listOf(27, 28, 29).map { make(it) as ScheduledExecutorService }
        assertEquals(3, ex.toSet().size)
        // A second round returns an equal list, so each code's executor is reused, not rebuilt.
        assertEquals(ex, listOf(27, 28, 29).map(::make))
        val list = listOf(1)
        assertSame(list, ComponentFactory(0).getComponents { list })
    }

    @Test fun throwHelpersKeepArgumentOrder() {
        assertEquals("m1", assertThrows(MessageException::class.java) { ComponentFactory.throwMessageException(1, "m") }.message)
        // ("a",1,"b",2,"c",3) gives "a1b2c3": each string is followed by its number, in argument
        // order.
        assertEquals("a1b2c3", assertThrows(IndexOutOfBoundsException::class.java) { ComponentFactory.throwIndexOutOfBoundsRange("a", 1, "b", 2, "c", 3) }.message)
        assertEquals("a1", assertThrows(IllegalStateException::class.java) { ComponentFactory.throwIllegalStateWithValue(1, "a") }.message)
    }
}
