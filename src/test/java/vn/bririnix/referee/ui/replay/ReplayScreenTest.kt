package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import vn.bririnix.referee.MainActivity
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.data.local.stopRecording
import vn.bririnix.referee.stubs.Go2rtcBox
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ReplayScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    private val box = Go2rtcBox()

    @After fun down() {
        // Stops the recorder before the box, so no download is still reading from a server that is
        // shutting down.
        LocalRecorder.stop(ctx); box.stop()
        // FileProvider keeps each authority's roots (this test's temp dirs) in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Ghi ~5 s từ go2rtc giả (đoạn 1 s), như RecordingTest. */
    private fun record(): RecSession {
        box.start()
        // Registers block counts for / so that free-space queries under Robolectric report room to
        // record.
        ShadowStatFs.registerStats(File("/"), 8_000_000, 5_000_000, 5_000_000)
        LocalRecorder.baoDoTreDangXem(5)
        LocalRecorder.start(ctx, "${box.baseUrl}/api/stream.mp4?src=table1", "m-103", "Bàn 1", "An", "Bình", 0, 2000)
        // A session id must exist straight after start; the !! fails the test if recording did not
        // begin.
        val id = LocalRecorder.status.value.sessionId!!
        // A real-time sleep is needed because the box paces its frames by the wall clock.
        Thread.sleep(5500)
        return stopRecording(ctx, id)
    }

    private fun waitFor(cond: () -> Boolean) = rule.waitFor(cond)

    @Test fun reviewOpensAtTheTappedTime() {
        val s = record()
        val tapped = s.lastMs - 3000
        var dispute = -1L
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.setContent {
                // Only the dispute callback is captured here; it stores the time the pane reports.
                ReviewPane(s.id, s.lastMs, s.lastMs, tapped, false, {}, {}, { t -> dispute = t }, { _, _ -> }, {}, Modifier)
            } }
            rule.onNodeWithText("${I18n.s.rvFrom} ${I18n.s.rvAgoSecFmt.format(3)}").assertExists()
            rule.onNodeWithText(I18n.s.rvDispute).performClick()
        }
        // Allows up to 1000 ms of difference between the tapped time and the reported time.
        assertEquals(tapped.toDouble(), dispute.toDouble(), 1000.0)
    }

    @Test fun highlightIsListedSeeksThereAndExportsIntoTheLibrary() {
        val rec = record()
        // A highlight running from 2 s to 3.5 s after the session's first frame.
        val c = RecClip("hl-1", rec.firstMs + 2000, rec.firstMs + 3500, "high_run", "Seri 5")
        RecStore.save(ctx, rec.copy(clips = listOf(c)))
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.setContent { ReplayScreen("m-103", null, -1L) {} } }
            rule.onNodeWithText(I18n.s.rpCurrent).assertExists()
            rule.onNodeWithText(I18n.s.rpWatch).performClick()
            // The label sits inside a merged node, so the unmerged tree is searched to reach it.
            rule.onNodeWithText("Series", useUnmergedTree = true).performClick()
            // The position label, followed by " /", must show the clip start converted to timeline
            // time, which proves the player seeked there.
            rule.onNodeWithText(RecStore.fmtDur(rec.timelineMsOf(c.fromMs)) + " /", substring = true).assertExists()
            rule.onNodeWithText("📤").performClick()
            // The export finishes off the UI thread, so the test waits for the library to gain an
            // entry.
            waitFor { ClipStore.list(ctx).isNotEmpty() }
        }
        val saved = ClipStore.list(ctx).single()
        assertEquals(rec.id, saved.sessionId)
        assertTrue(ClipStore.fileOf(ctx, saved).length() > 0)
    }
}
