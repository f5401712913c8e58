/*
 * Exercises the preference store on files in a temporary folder: transform blocks edit the data, a
 * merger imports entries from a SharedPreferences map, and collector adapters handle emitted
 * states by mode number. A second controller opened on the same file shows what reached disk, and
 * ise checks that returned maps are frozen.
 */
package unnamed

import android.content.SharedPreferences
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder

class PreferenceStoreTest {
    @get:Rule val tmp = TemporaryFolder()
    private val k = PreferenceKey("k")
    private fun prefs(vararg p: Pair<PreferenceKey, Any?>) = MutablePreferences(mutableMapOf(*p), false)
    /**
     * Every method called on this proxy returns m itself, whatever its name or arguments, so
     * getAll yields the fixture map.
     */
    private fun sp(m: Map<String, Any?>) = Proxy.newProxyInstance(javaClass.classLoader,
        arrayOf(SharedPreferences::class.java)) { _, _, _ -> m } as SharedPreferences
    private fun ise(f: () -> Unit) = assertTrue(runCatching(f).exceptionOrNull() is IllegalStateException)

    @Test fun storeMergesEditsFreezesAndPersists(): Unit = runBlocking {
        val f = File(tmp.root, "s")
        val s = DelegatingFlowWrapper(ScanSessionController(f))
        s.updateData { PreferenceMapMerger()(PreferencesSource(sp(mapOf("a" to 1)), null), it) }
        // Mode 1 runs a block that only edits its argument; the result holds both a=1 from the
        // import and k=v.
        val r = s.updateData(TransformSuspendLambda({ it[k] = "v" }, 1)) as MutablePreferences
        ise { r[k] = "w" }
        val want = mapOf(PreferenceKey("a") to 1, k to "v")
        assertEquals(want, r.asMap())
        assertEquals(want, (ScanSessionController(f).data().first() as MutablePreferences).asMap())
    }

    @Test fun mergerImportsMissingSupportedKeys(): Unit = runBlocking {
        val src = mapOf("b" to true, "f" to 1f, "i" to 2, "l" to 3L, "s" to "x", "set" to setOf("y"),
            "d" to 1.0, "n" to null, "k" to "new")
        val cur = prefs(k to "old")
        val r = PreferenceMapMerger()(PreferencesSource(sp(src), null), cur)
        // The double and the null entries are skipped, and k keeps "old" instead of taking the
        // source's "new".
        assertEquals(src.filterKeys { it !in listOf("d", "n") }.mapKeys { PreferenceKey(it.key) } + (k to "old"), r.asMap())
        // The input map is left unchanged, so the merged result is a separate map.
        assertEquals(mapOf(k to "old"), cur.asMap())
        // A key set narrows the import to those names; "zz" is absent from the source and adds
        // nothing.
        assertEquals(mapOf(PreferenceKey("i") to 2),
            PreferenceMapMerger()(PreferencesSource(sp(src), setOf("i", "zz")), prefs()).asMap())
    }

    @Test fun transformAndCollectorModes(): Unit = runBlocking {
        val out = prefs()
        assertSame(out, TransformSuspendLambda({ out }, 0)(prefs(k to 1)))
        ise { out[k] = 3 }
        var got: Any? = null
        FlowCollectorAdapter(0, ValueConsumer { got = it }).emit("v")
        assertEquals("v", got)
        val down = FlowCollectorAdapter(1, FlowCollector<Any?> { got = it })
        down.emit(DataState("d"))
        assertEquals("d", got)
        val e = RuntimeException()
        assertSame(e, runCatching { down.emit(FinalState(e)) }.exceptionOrNull())
        ise { runBlocking { down.emit(ReadFailedState(e)) } }
    }

    @Test fun reloadModeAndUnreadableFile(): Unit = runBlocking {
        val f = File(tmp.root, "s")
        val a = ScanSessionController(f)
        FlowCollectorAdapter(2, a).emit(null)
        assertSame(UninitializedState, a.cache.currentState())
        a.data().first()
        ScanSessionController(f).updateData { prefs(k to 1) }
        // With a's cache filled by the read above, mode 2 is emitted again, and a's next read then
        // returns k=1 written by the other controller.
        FlowCollectorAdapter(2, a).emit(null)
        assertEquals(mapOf(k to 1), (a.data().first() as MutablePreferences).asMap())
        f.writeText("junk")
        // Contents the store cannot parse make a fresh controller's first read fail.
        assertTrue(runCatching { ScanSessionController(f).data().first() }.isFailure)
    }
}
