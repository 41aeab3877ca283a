package vn.bririnix.referee.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import vn.bririnix.referee.data.local.CameraCodec
import vn.bririnix.referee.MainActivity
import vn.bririnix.referee.shown
import vn.bririnix.referee.waitFor
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.stubs.Go2rtcCameraBox
import vn.bririnix.referee.stubs.IpCamera
import vn.bririnix.referee.ui.camera.LiveCameraAuto
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.setup.CameraWizard

/** The stand-in camera and go2rtc box on 127.9.9.x that the camera jobs run against (the scans walk only 127.9.9). */
abstract class CameraStandIns {
    protected val ctx: Context get() = ApplicationProvider.getApplicationContext()
    protected lateinit var cam: IpCamera
    protected lateinit var box: Go2rtcCameraBox
    protected val stream = "cam_127_9_9_20"

    @Before fun up() {
        // The scans walk only this subnet, and discovery asks this address.
        System.setProperty("referee.scan.subnet", "127.9.9")
        System.setProperty("referee.onvif.addr", "127.9.9.20")
        cam = IpCamera("127.9.9.20", "Hikvision", "admin", "cam12345").start()
        // The box on .30 knows the camera and lists its streams.
        box = Go2rtcCameraBox("127.9.9.30", listOf(cam)).start()
        // The stream is registered under the name the wizard shows for the camera at .20.
        box.streams[stream] = cam.rtspUrl
        // The stand-in's first reply loads its JSON classes, which can outlast the wizard's 1.5 s probe.
        URL("${box.base}/api/streams").readText()
    }

    @After fun down() { box.stop(); cam.stop() }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class CameraTest : CameraStandIns() {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: ComponentActivity

    @Test fun wizardFindsCameraAndGo2rtcBoxAndReturnsTheStreamUrl() {
        Prefs.saveCameraUrl(ctx, cam.rtspUrl)   // saved camera account, used to fix the H.265 stream
        var got: String? = null
        show { CameraWizard(onDone = { got = it }, onClose = {}, currentUrl = "") }
        val row = "⚡ 127.9.9.30 · $stream"
        // A subnet scan can take long, hence 30 s.
        rule.waitUntil(30_000) { rule.onAllNodesWithText(row).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("📷 127.9.9.20 · Hikvision").assertExists()
        rule.onNodeWithText(row).performClick()
        // Choosing the box row makes the wizard switch the camera's codec.
        rule.waitUntil(30_000) { cam.codecCalls.isNotEmpty() }
        rule.onNodeWithText(I18n.s.wzUseThis).performClick()
        // The result is the box's WebRTC page for this stream, video only.
        assertEquals("${box.base}/webrtc.html?src=$stream&media=video", got)
        // Exactly one codec change, made through ISAPI.
        assertEquals(listOf("ISAPI PUT H.264"), cam.codecCalls)
    }

    @Test fun liveCameraMovesToGo2rtcPageWhenRtspFails() {
        val url = "${box.base}/stream.html?src=$stream&mode=mse"
        show { LiveCameraAuto(url, Modifier.fillMaxSize()) }
        rule.waitForIdle()
        // No WebView at first: the screen tries RTSP before the page.
        assertEquals(null, webViewUrl())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))   // go2rtc's RTSP :8554 gave no picture
        // Compose's test clock runs apart from the system clock, so it is moved on too.
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitUntil(10_000) { webViewUrl() == url }
    }

    @Test fun dahuaCameraForcedToH264ThroughCgi() = runBlocking {
        val dahua = IpCamera("127.9.9.21", "Dahua", "admin", "pw").start()
        try {
            // This camera's codec is changed through CGI rather than ISAPI.
            assertTrue(CameraCodec.forceH264("127.9.9.21", "admin", "pw"))
            assertEquals(listOf("CGI H.264"), dahua.codecCalls)
        } finally { dahua.stop() }
    }

    /**
     * ActivityScenario needs a resolvable activity, so the bare ComponentActivity is registered
     * with a MAIN/LAUNCHER filter.
     */
    private fun show(content: @Composable () -> Unit) {
        val cn = ComponentName(ctx, ComponentActivity::class.java)
        shadowOf(ctx.packageManager).addActivityIfNotPresent(cn)
        shadowOf(ctx.packageManager).addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The activity is kept so `webViewUrl` can walk its views.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity = it; it.setContent(content = content) }
    }

    private fun webViewUrl(): String? {
        // Depth-first search for the first WebView under `v`.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Null when there is no WebView or nothing has loaded in it yet.
        return find(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }
    }
}

/**
 * The club pad's camera strip. The rule's effects run on a standard test dispatcher, so the wizard's scan hands
 * its result back on the main thread as in the app; on the default unconfined one it resumes on an IO worker
 * and races the busy pad's recomposition, which can keep the stale "no camera found".
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ClubPadCameraTest : CameraStandIns() {
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun cameraPickedFromTheClubPadsStripIsSaved() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 0, "", "carom", 0) }
            // `waitFor` rather than `waitUntil`, since the pad keeps drawing and never goes idle.
            rule.waitFor(rule.shown(I18n.s.btnStartMatch))
            rule.onNodeWithText(I18n.s.btnStartMatch).performClick()
            // The no-camera strip opens the wizard.
            rule.onNodeWithText(I18n.s.noCamTitle).performClick()
            val row = "⚡ 127.9.9.30 · $stream"
            rule.waitFor(rule.shown(row))
            rule.onNodeWithText(row).performClick()
            rule.onNodeWithText(I18n.s.wzUseThis).performClick()
            // The row picked in the strip's wizard is saved as the camera URL.
            assertEquals("${box.base}/webrtc.html?src=$stream&media=video", Prefs.load(ctx).cameraUrl)
        }
    }
}
