/*
 * Checks that the process-wide lifecycle owner follows a Robolectric activity, with pause and stop
 * held back by a delay of more than 600 ms and at most 700 ms.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle.State.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProcessLifecycleTest {
    private val owner = AppLifecycleOwner().apply { attach(RuntimeEnvironment.getApplication()) }
    private val act = Robolectric.buildActivity(Activity::class.java).create().start().resume()
    private fun state() = owner.registry.state
    private fun idle(ms: Long = 700) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test fun pauseAndStopAfterDelay() {
        assertEquals(RESUMED, state())
        act.pause().stop()
        assertEquals(RESUMED, state())
        idle()
        assertEquals(CREATED, state())
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(RESUMED, state())
    }

    @Test fun resumeWithinDelaySendsNoPause() {
        act.pause()
        idle(600)
        // Resuming inside the delay cancels the pending pause; the second pause starts a new wait,
        // so 1,200 ms after the first pause the state is still RESUMED.
        act.resume().pause()
        idle(600)
        assertEquals(RESUMED, state())
        idle(100)
        assertEquals(STARTED, state())
        // The pause was already sent, so stop takes effect at once.
        act.stop()
        assertEquals(CREATED, state())
    }
}
