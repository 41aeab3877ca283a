package vn.bririnix.referee

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.bririnix.referee.data.local.Prefs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SetupStartTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Test fun opensSetupInSavedLanguage() {
        Prefs.saveLang(ctx, "en")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("BILLIARDS REFEREE").assertExists()
            rule.onNodeWithText("English ▾").assertExists()
        }
    }

    @Test fun languageSwitchChangesTextsAndIsSaved() {
        Prefs.saveLang(ctx, "vi")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("TRỌNG TÀI BIDA").assertExists()
            rule.onNodeWithText("Tiếng Việt ▾").performClick()
            rule.onNodeWithText("English").performClick()
            rule.onNodeWithText("BILLIARDS REFEREE").assertExists()
            assertEquals("en", Prefs.load(ctx).lang)
        }
    }

    @Test fun liveButtonOpensTheLiveStreamScreen() {
        Prefs.saveLang(ctx, "vi")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("📡 PHÁT LIVE YOUTUBE/FACEBOOK").performScrollTo().performClick()
            rule.onNodeWithText("Chưa phát sóng", substring = true).assertExists()
        }
    }

    @Test fun aboutOpensFromTheSetupScreen() {
        Prefs.saveLang(ctx, "en")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("About", substring = true).performScrollTo().performClick()
            rule.onNodeWithText("🔑 Set support code").assertExists()
        }
    }

    @Test fun unreachableCameraShowsItsStatus() {
        Prefs.saveLang(ctx, "vi")
        Prefs.saveCameraUrl(ctx, "rtsp://127.0.0.1:9/ban1")
        ActivityScenario.launch(MainActivity::class.java).use {
            val end = System.currentTimeMillis() + 10_000
            while (rule.onAllNodesWithText("Không tới được camera", substring = true).fetchSemanticsNodes().isEmpty()) {
                check(System.currentTimeMillis() < end) { "no camera status" }
                Thread.sleep(50); rule.waitForIdle()
            }
        }
    }

    @Test fun wizardOpensFromSetupAndSendsDiagnostics() {
        Prefs.saveLang(ctx, "vi")
        val backend = startBackend()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("🔍 TÌM CAMERA TỰ ĐỘNG").performScrollTo().performClick()
                rule.onNodeWithText("📤 Gửi chẩn đoán cho kỹ thuật").performClick()
                val end = System.currentTimeMillis() + 20_000
                while (rule.onAllNodesWithText("✓ Đã gửi — đọc mã DG0001", substring = true).fetchSemanticsNodes().isEmpty()) {
                    check(System.currentTimeMillis() < end) { "diagnostics not sent" }
                    Thread.sleep(50); rule.waitForIdle()
                }
                assertTrue(backend.diagnostics().single().contains("nhat_ky"))
            }
        } finally {
            backend.stop()
        }
    }
}
