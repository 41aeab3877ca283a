package vn.bririnix.referee.ui.live

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import vn.bririnix.referee.data.live.DungBangDiem
import vn.bririnix.referee.data.live.LivePublisher
import vn.bririnix.referee.data.live.PhatTuBangDiem
import vn.bririnix.referee.data.live.VeBangDiemSong
import vn.bririnix.referee.data.live.ViTriBang
import vn.bririnix.referee.data.local.LiveSnapshot
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.stubs.Go2rtcLiveBox
import vn.bririnix.referee.MainActivity
import vn.bririnix.referee.startBackend
import vn.bririnix.referee.waitFor
import vn.bririnix.referee.stubs.RefereeBackend
import java.io.File
import java.time.Duration

/** The live screen: computer mode (the go2rtc box pushes the camera) and scoreboard mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class LiveStreamTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The stream name camera1 is what the computer-mode test later finds inside the box's
     * registered ffmpeg source.
     */
    private val box = Go2rtcLiveBox(mapOf("camera1" to "rtsp://127.0.0.1:8554/camera1"))
    private lateinit var backend: RefereeBackend
    /**
     * Passed to the club prefs in up(); every backend.streamUrl check is keyed by this id.
     */
    private val tour = "t-hcm-3c-2025"

    @Before fun up() {
        box.start()
        // ApiClient reads its base once per run: a later test reuses the port of the first.
        backend = startBackend()
        Prefs.saveLang(ctx, "vi")
        Prefs.saveClubOnline(ctx, true, "CLBSG", "2468", tour)
    }

    @After fun down() { box.stop(); backend.stop() }

    /**
     * Saves the stream key, the box base URL, auto-switch off and the channel link, then opens the
     * screen with no camera URL, picks computer mode and publishes. An empty clubKey is what
     * drives the error test.
     */
    private fun openComputerMode(clubKey: String) {
        Prefs.saveLive(ctx, clubKey, box.baseUrl, false, "https://youtube.com/@clbsg/live")
        open("")
        rule.onNodeWithText("🖥 Nhờ máy tính quán").performClick()
        rule.onNodeWithText("🔴 PHÁT LÊN KÊNH CLB").performClick()
    }

    /**
     * Runs a bare ComponentActivity through its whole setup and puts the screen into it; the empty
     * compose rule then finds this content.
     */
    private fun open(cameraUrl: String) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { LiveStreamScreen(cameraUrl, onClose = {}) }

    /**
     * These two checks never throw, so they can be used inside waitUntil: each fetches the
     * matching nodes and reports whether any exist.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * An indeterminate progress bar means work is still in flight. The waits require it to be gone
     * so the state being asserted has settled.
     */
    private fun busy() = rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()

    @Test fun computerModeGoesLiveAndStops() {
        openComputerMode("abcd-1234-efgh")
        rule.waitUntil(20_000) { shown("🔴 ĐANG PHÁT TRỰC TIẾP") && backend.streamUrl(tour) != null && !busy() }
        // The box must hold an ffmpeg transcode of camera1 to H.264 video and AAC audio under the
        // publisher's stream name, and push it only to the RTMP ingest with the key appended.
        assertEquals("ffmpeg:camera1#video=h264#audio=aac", box.source(LivePublisher.STREAM))
        assertEquals(listOf("rtmp://a.rtmp.youtube.com/live2/abcd-1234-efgh"), box.pushes(LivePublisher.STREAM))
        assertEquals("https://youtube.com/@clbsg/live", backend.streamUrl(tour))

        rule.onNodeWithText("⏹ DỪNG PHÁT").performClick()
        // After stopping, the box source and the backend's link must both be gone.
        rule.waitUntil(10_000) { shown("Chưa phát sóng") && !busy() }
        assertNull(box.source(LivePublisher.STREAM))
        assertNull(backend.streamUrl(tour))
    }

    @Test fun autoSwitchOnRestartsTheClubLiveFromTheAppStart() {
        Prefs.saveLive(ctx, "abcd-1234-efgh", box.baseUrl, true, "")
        // Auto-switch is on and the channel link is empty. The only action is launching
        // MainActivity, so a push reaching the box shows that the stream started at app start.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitFor { box.pushes(LivePublisher.STREAM).isNotEmpty() }
            assertEquals(listOf("rtmp://a.rtmp.youtube.com/live2/abcd-1234-efgh"), box.pushes(LivePublisher.STREAM))
        }
    }

    @Test fun startWithEmptyKeyShowsError() {
        // An empty key must show the warning and register nothing on the box.
        openComputerMode("")
        rule.onNodeWithText("⚠ Chưa có stream key — dán key trước đã.").assertExists()
        assertNull(box.source(LivePublisher.STREAM))
    }

    /** Scoreboard mode: this device publishes the camera with the live board drawn over it. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) fun scoreboardModeGoesLiveWithTheLiveScore() {
        Prefs.saveLive(ctx, "abcd-1234-efgh", box.baseUrl, false, "")
        LiveSnapshot.datBang(DungBangDiem.motVsMot("An", "Bình", 12, 7, dangDanh = 1))
        // Giving a camera URL opens scoreboard mode, which publishes directly without choosing
        // computer mode.
        open("rtsp://127.0.0.1:8554/camera1")
        rule.onNodeWithText("🔴 PHÁT LÊN KÊNH CLB").performClick()
        // The camera sends no picture here: after its 12 s wait the frame is 16:9 at 720p.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13))
        rule.waitUntil(10_000) { shown("🔴 ĐANG PHÁT") }
        // No frames arrived, so the readout shows 0 kbps and 0 fps at the 1280×720 fallback size.
        rule.onNodeWithText("0 kbps · 1280×720 · 0 fps").assertExists()
        rule.onNodeWithText("Mất hình camera — đang nối lại").assertExists()

        // The score goes from 12 to 13, and one more second on the main looper lets the publisher
        // redraw. The last published image must then equal a board rendered directly with the same
        // snapshot, size, corner and camera-loss notice.
        LiveSnapshot.datBang(DungBangDiem.motVsMot("An", "Bình", 13, 7, dangDanh = 1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val board = VeBangDiemSong.ve(LiveSnapshot.bang, 1280, 720, ViTriBang.TREN_TRAI, "Mất hình camera — đang nối lại")
        assertTrue(PhatTuBangDiem.anhCuoi!!.sameAs(board))

        rule.onNodeWithText("⏹ DỪNG PHÁT").performClick()
        rule.waitUntil(5_000) { shown("Chưa phát sóng") }
    }
}
