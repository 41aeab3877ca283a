/*
 * Drives MainActivity's scorepad under Robolectric against a local referee backend and a loopback
 * camera server (Go2rtcBox). It checks that starting a match makes LocalRecorder record, and that
 * marks, reviews and the 30 s download land in the RecStore session. It also checks that the
 * settings sheet reaches Prefs and the backend. Each test launches MainActivity, opens match m-101
 * through openScorepad and then polls with waitFor until the recorder status, the stored session
 * or the backend shows the expected change. up prepares the servers, language, storage figures and
 * recorder before every test, and down stops the recorder before either server.
 */
package vn.bririnix.referee

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import vn.bririnix.referee.ui.scorepad.PadButtons
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.URL
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowStatFs
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.stubs.Go2rtcBox
import vn.bririnix.referee.stubs.RefereeBackend
import vn.bririnix.referee.ui.i18n.I18n

/** The scorepad's table camera, recording, review and 30 s download, as MainActivity opens the pad (go2rtc stand-in on loopback). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ScorepadRecordingTest {
    /**
     * An empty rule because ActivityScenario launches the activity; the rule only finds and drives
     * whatever Compose content that activity shows.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * lateinit and var because markAndItsClip... swaps in a backend with a shifted clock, and down
     * must stop whichever one is current.
     */
    private lateinit var backend: RefereeBackend
    private val box = Go2rtcBox()
    /**
     * A getter, so the URL is built from box.baseUrl each time it is read, which is after up has
     * started the box.
     */
    private val cam get() = "${box.baseUrl}/stream.html?src=table1"

    @Before fun up() {
        backend = startBackend()
        box.start()
        Prefs.saveLang(ctx, "vi")
        // Registers total, free and available block counts for the root path, so StatFs queries
        // there report room rather than an empty disk.
        ShadowStatFs.registerStats(File("/"), 8_000_000, 5_000_000, 5_000_000)
        LocalRecorder.baoDoTreDangXem(5)   // đoạn 1 s
    }

    /**
     * LocalRecorder's status outlives a test, so it is stopped first; this keeps the next test's
     * check that recording has not yet begun meaningful.
     */
    @After fun down() { LocalRecorder.stop(ctx); box.stop(); backend.stop() }

    private fun waitFor(cond: () -> Boolean) = rule.waitFor(cond)

    /** Mở bàn chấm có camera, bắt đầu trận; bàn tự ghi hình, chờ `n` đoạn. */
    private fun recordFromPad(sc: ActivityScenario<MainActivity>, n: Int): String {
        // The last argument false opens the referee pad; viewerPadTakesNoScore passes true for the
        // viewer pad.
        sc.onActivity { it.openScorepad("m-101", "2468", "t-hcm-3c-2025", cam, false) }
        rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
        assertFalse(LocalRecorder.status.value.recording)   // not before the match has loaded and started
        rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
        waitFor { LocalRecorder.status.value.recording }
        // Non-null once recording is true, so the id read here names the session the rest of the
        // test inspects.
        val sid = LocalRecorder.status.value.sessionId!!
        // A session that cannot be loaded counts as zero segments, so the loop keeps polling until
        // n segments are saved.
        waitFor { (session(sid)?.segments?.size ?: 0) >= n }
        return sid
    }

    /** null khi đang ghi dở session.json. */
    private fun session(sid: String): RecSession? = RecStore.load(ctx, sid)

    /**
     * Passes as soon as the camera's connecting text appears; nothing here waits for a frame.
     */
    @Test fun padShowsTheTableCamera() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openScorepad("m-101", "2468", "t-hcm-3c-2025", cam, false) }
            rule.waitUntilAtLeastOneExists(hasText("📷 Đang kết nối camera…"), 10_000)
        }
    }

    @Test fun padRecordsKeepsTheMarkAndStopsOnExit() {
        // Declared outside the scenario so the session can be read after use{} has closed the
        // activity.
        lateinit var sid: String
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sid = recordFromPad(sc, 2)
            rule.onNodeWithText(I18n.s.btnMark).performClick()
            waitFor { session(sid)?.markers?.any { it.type == "manual" } == true }
            // The same press is checked in three places: the session's markers, the backend's
            // highlights and the session's clips.
            waitFor { backend.highlights("m-101").isNotEmpty() }   // the mark reaches the match's highlights
            waitFor { session(sid)?.clips?.any { it.trigger == "manual" } == true }   // and the recording's clips
        }
        // The scenario is closed by now, so leaving the pad must have stopped the recorder.
        assertFalse(LocalRecorder.status.value.recording)
        val s = session(sid)!!
        // A closed session has at least the two segments waited for and a non-zero end time.
        assertTrue(s.segments.size >= 2 && s.endedMs > 0)
    }

    @Test fun markAndItsClipFallInTheRecordingWhenTheServerClockDiffers() {
        // The default backend is stopped first so that only the skewed one, 30 s behind, answers
        // the pad.
        backend.stop()
        val (skewed, front) = startSkewedBackend(-30_000)
        backend = skewed
        // front is closed at the end of the block, after the scenario has closed.
        front.use {
            ActivityScenario.launch(MainActivity::class.java).use { sc ->
                val sid = recordFromPad(sc, 1)
                assertEquals("Nguyễn Văn An · Trần Minh Khoa", session(sid)!!.title)   // the players, as MultiLocalScreen titles its sessions
                rule.onNodeWithText(I18n.s.btnMark).performClick()
                // Both the manual marker and its clip must lie in the recording's range despite
                // the 30 s clock gap.
                waitFor { session(sid)?.let { s -> s.markersInRange().any { it.type == "manual" } && s.clipsInRange().any { it.trigger == "manual" } } == true }
            }
        }
    }

    @Test fun markMadeAfterAPauseHasItsClipAroundThePress() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val sid = recordFromPad(sc, 1)
            rule.onNodeWithText(I18n.s.btnPauseOn).performClick()
            // n is read after the pause, so the wait below counts only segments recorded while
            // paused.
            val n = session(sid)!!.segments.size
            waitFor { (session(sid)?.segments?.size ?: 0) >= n + 6 }   // ~6 s paused: the pad's clock stands, the recording goes on
            rule.onNodeWithText(I18n.s.btnMark).performClick()
            waitFor { session(sid)?.clips?.any { it.trigger == "manual" } == true }
            val s = session(sid)!!
            val at = s.markers.first { it.type == "manual" }.atMs
            // The marker's time must fall between the manual clip's fromMs and toMs, both ends
            // included.
            assertTrue(at in s.clips.first { it.trigger == "manual" }.let { it.fromMs..it.toMs })
        }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text widths
    @Test fun resumeStaysWholeOnScreenWhilePausedAndRecording() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            recordFromPad(sc, 1)
            // Pausing swaps the pause button's label for btnPauseOff, which is looked up next.
            rule.onNodeWithText(I18n.s.btnPauseOn).performClick()
            val resume = rule.onNodeWithText(I18n.s.btnPauseOff)
            val node = resume.fetchSemanticsNode()
            val (p, root) = node.positionInRoot to rule.onRoot().fetchSemanticsNode().size
            // The resume button's box must lie wholly inside the root: both corners within zero
            // and the root's width and height.
            assertTrue(p.x >= 0 && p.y >= 0 && p.x + node.size.width <= root.width && p.y + node.size.height <= root.height)
            assertEquals(rule.onNodeWithText(I18n.s.btnMark).fetchSemanticsNode().size.height, node.size.height)   // one line, as the pad's buttons
            resume.performClick()
            rule.button("+1").performClick()   // scoring again
            // Point 1 for slot 1 reaching the backend shows that resuming gave the +1 button back
            // its effect.
            waitFor { backend.points("m-101", 1) == 1 }
        }
    }

    @Test fun reviewOpensAtTheTappedTimeAndResumes() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            val sid = recordFromPad(sc, 3)
            // rvEnter opens review; expanding must show rvShrink, and resuming must write a
            // review_keep marker and show rvEnter again.
            rule.onNodeWithText(I18n.s.rvEnter).performClick()
            rule.onNodeWithText(I18n.s.rvExpand).performClick()
            rule.onNodeWithText(I18n.s.rvShrink).assertExists()
            rule.onNodeWithText(I18n.s.rvResume).performClick()
            waitFor { session(sid)?.markers?.any { it.type == "review_keep" } == true }
            rule.onNodeWithText(I18n.s.rvEnter).assertExists()
        }
    }

    @Test fun lastThirtySecondsGiveAClipLink() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            recordFromPad(sc, 3)
            rule.onNodeWithText(I18n.s.dlTitle).performClick()
            rule.onNodeWithText(I18n.s.dlQuick30).performClick()
            val prefix = "http://127.0.0.1:${ClipShare.PORT}/clip/"
            waitFor(rule.shown(prefix))
            // The text of the first node containing the prefix is taken whole as the clip's URL.
            val url = rule.onAllNodesWithText(prefix, substring = true).fetchSemanticsNodes().first()
                .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text
            // More than 1000 bytes back shows the link served actual video data, not an empty
            // reply.
            assertTrue(URL(url).readBytes().size > 1000)
        }
    }

    /** Bàn chấm có camera, không tự ghi: nút "Bật ghi" của camera mở cấu hình trận. */
    private fun openSettings(sc: ActivityScenario<MainActivity>) {
        // Recording prefs are saved before the pad opens; autoRecordTurnedOn... asserts that the
        // pad then is not recording.
        Prefs.saveRec(ctx, false, 2000, false)
        sc.onActivity { it.openScorepad("m-101", "2468", "t-hcm-3c-2025", cam, false) }
        rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
        rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
        // The no-recording chip is the route into the match settings sheet.
        rule.onNodeWithText(I18n.s.rvNoRecChip).performClick()
    }

    @Test fun playerRenamedInSettingsReachesTheBackend() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openSettings(sc)
            rule.onNodeWithText(I18n.s.name1).performTextReplacement("Khoa Mới")
            rule.onNodeWithText(I18n.s.save).performScrollTo().performClick()
            waitFor { backend.athleteName("m-101", 1) == "Khoa Mới" }
        }
    }

    @Test fun leanPresetHidesPadButtons() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openSettings(sc)
            // The lean preset changes the pad while the sheet is still open: Cancel is pressed
            // below, yet Prefs holds PadButtons.LEAN and btnMark is gone.
            rule.onNodeWithText(I18n.s.padPresetLean).performScrollTo().performClick()
            switch(I18n.s.padToiGian).performClick()
            rule.onNodeWithText(I18n.s.cancel).performScrollTo().performClick()
            assertTrue(rule.onAllNodesWithText(I18n.s.btnMark).fetchSemanticsNodes().isEmpty())
            assertEquals(PadButtons.LEAN, Prefs.load(ctx).padHidden)
            rule.onNodeWithText(I18n.s.padClips).assertExists()   // minimal mode off: the camera's clips chip
        }
    }

    @Test fun autoRecordTurnedOnInSettingsStartsRecording() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openSettings(sc)
            assertFalse(LocalRecorder.status.value.recording)
            switch(I18n.s.recAuto).performClick()
            rule.onNodeWithText(I18n.s.save).performScrollTo().performClick()
            waitFor { LocalRecorder.status.value.recording }
        }
    }

    /** The settings' switch on the row of [label], scrolled into view. */
    private fun switch(label: String): SemanticsNodeInteraction {
        // The label is scrolled into view first so that its bounds, and the switch's beside it,
        // are on screen.
        val y = rule.onNodeWithText(label).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        // Matches a toggleable node whose centre is within 30 px of the label's centre on the y
        // axis; if more than one such node matches, onNode fails.
        return rule.onNode(isToggleable() and SemanticsMatcher("beside $label") { abs(it.boundsInRoot.center.y - y) < 30 })
    }

    @Test fun remoteKeyTaughtInSettingsScores() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            openSettings(sc)
            // Chooses the full remote mode, then the +1 action to teach.
            rule.onNodeWithText(I18n.s.rmDayDu).performScrollTo().performClick()
            rule.onNodeWithText(I18n.s.raPlus1).performScrollTo().performClick()
            // The key pressed at the prompt is bound to +1; after the sheet closes, the same key
            // pressed on the root must score point 1 for slot 1.
            rule.onNodeWithText(I18n.s.remotePressNow).performKeyInput { pressKey(Key.ButtonA) }
            rule.onNodeWithText(I18n.s.cancel).performScrollTo().performClick()
            rule.onRoot().performKeyInput { pressKey(Key.ButtonA) }
            waitFor { backend.points("m-101", 1) == 1 }
        }
    }

    companion object {
        /**
         * Runs once when the class loads, before any test instance, so these system properties are
         * already set for every test.
         */
        init { System.setProperty("referee.clip.port", "17362"); System.setProperty("referee.lan.ip", "127.0.0.1") }
    }
}
