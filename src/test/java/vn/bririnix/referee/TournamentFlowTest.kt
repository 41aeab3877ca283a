package vn.bririnix.referee

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.json.JSONObject
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.stubs.RefereeBackend

/**
 * Needed for `waitUntilAtLeastOneExists`.
 */
@OptIn(ExperimentalTestApi::class)
/** Tournament mode from MainActivity: pick a tournament, load its matches, take a role. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class TournamentFlowTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var backend: RefereeBackend

    @Before fun up() {
        // Each test gets a fresh backend at the reserved port, so state from one test does not
        // carry into the next.
        backend = startBackend()
        // The language is set before launch, so the Vietnamese labels below match.
        Prefs.saveLang(ApplicationProvider.getApplicationContext<Context>(), "vi")
    }

    /**
     * Stopping frees the reserved port for the next test's backend.
     */
    @After fun down() = backend.stop()

    private fun waitFor(cond: () -> Boolean) = rule.waitFor(cond)
    private fun shown(text: String) = rule.shown(text)

    /**
     * The tournament list and its matches come from the backend, so each step waits for them. The
     * role question shows that the match opened.
     */
    private fun openMatch(title: String, player: String) {
        rule.onNodeWithText("🏆 CHỌN GIẢI ĐẤU").performClick()
        waitFor(shown(title))
        rule.onNodeWithText(title).performClick()
        waitFor(shown(player))
        rule.onNodeWithText(player).performClick()
        rule.onNodeWithText("Vào trận với vai trò nào?").assertExists()
    }

    private fun liveRequested(matchId: String) =
        backend.requestLog().any { it.startsWith("GET /api/competition/matches/$matchId/live ") }

    @Test fun refereeWithRightPinStarts() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMatch("Giải Carom 3 Băng Mở Rộng TP.HCM 2025", "Nguyễn Văn An")
            // 2468 is accepted for this tournament. The 1111 below is refused with 403.
            rule.onNodeWithText("PIN trọng tài").performTextInput("2468")
            rule.onNodeWithText("🎯 Trọng tài chấm điểm").performClick()
            // A request for the match's live state shows the referee session started.
            waitFor { liveRequested("m-101") }
            rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
            // The chosen match and tournament are saved for the next start.
            val saved = Prefs.load(ApplicationProvider.getApplicationContext())
            assertEquals("m-101", saved.matchId)
            assertEquals("t-hcm-3c-2025", saved.tournamentId)
        }
    }

    @Test fun wrongPinShowsErrorAndStartsNothing() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMatch("Giải Carom 3 Băng Mở Rộng TP.HCM 2025", "Nguyễn Văn An")
            rule.onNodeWithText("PIN trọng tài").performTextInput("1111")
            rule.onNodeWithText("🎯 Trọng tài chấm điểm").performClick()
            waitFor(shown("PIN không đúng cho giải này"))
            rule.onNodeWithText("PIN không đúng cho giải này", substring = true).assertIsDisplayed()   // not below the start button
            // A refused PIN leaves no live request in the log, only the 403 on `referee-session`.
            assertFalse(liveRequested("m-101"))
            assertTrue(backend.requestLog().any { it.contains("m-101/referee-session 403") })
        }
    }

    @Test fun viewerStartsWithoutPin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openMatch("Giải Carom 3 Băng Mở Rộng TP.HCM 2025", "Võ Thành Đạt")
            rule.onNodeWithText("👁 Theo dõi kết quả").performClick()
            waitFor { liveRequested("m-103") }
            // The viewer role never asks for a referee session.
            assertFalse(backend.requestLog().any { it.contains("referee-session") })
        }
    }

    @Test fun editedCameraUrlIsSavedAndPushedToTheMatch() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // With a setup saved for m-103, the launch shows its camera field without going through
        // the picker.
        Prefs.saveSetup(ctx, "m-103", "t-hcm-3c-2025", "2468", "", false)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Camera URL (tự dò bằng nút 🔍 bên dưới)").performTextReplacement("rtsp://127.0.0.1:8554/ban3b")
            // The edit reaches the backend for that match and is saved locally.
            waitFor { backend.cameraUrl("m-103") == "rtsp://127.0.0.1:8554/ban3b" }
            assertEquals("rtsp://127.0.0.1:8554/ban3b", Prefs.load(ctx).cameraUrl)
        }
    }

    @Test fun newerAppVersionShowsUpdateBannerThatStartsTheDownload() {
        // `apkUrl` points at this backend, so the download starts against it and reports 0%.
        backend.setAppVersion(JSONObject("""{"versionCode":161,"versionName":"0.5.48","apkUrl":"${backend.baseUrl}app.apk","minSdk":24}"""))
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(shown("🆕 Có bản ScoreCue mới 0.5.48"))
            rule.onNodeWithText("🆕 Có bản ScoreCue mới 0.5.48", substring = true).performClick()
            waitFor(shown("⬇ Đang tải bản mới… 0%"))
        }
    }

    @Test fun completedMatchOffersTheViewerOnly() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Tournament ID (BTC cung cấp)").performTextInput("t-hcm-3c-2025")
            // This filter lists the completed matches.
            rule.onNodeWithText("Đã kết thúc").performClick()
            rule.onNodeWithText("📋 TẢI DANH SÁCH TRẬN").performClick()
            waitFor(shown("Huỳnh Tấn Lộc"))
            rule.onNodeWithText("Huỳnh Tấn Lộc").performClick()
            rule.onNodeWithText("Trận đã kết thúc — chỉ xem kết quả").assertExists()
            // A finished match offers no PIN field.
            assertTrue(rule.onAllNodesWithText("PIN trọng tài").fetchSemanticsNodes().isEmpty())
        }
    }
}
