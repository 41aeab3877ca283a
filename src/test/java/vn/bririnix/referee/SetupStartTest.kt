package vn.bririnix.referee

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import org.robolectric.Shadows.shadowOf
import vn.bririnix.referee.ui.i18n.I18n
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

    @Test fun bracketOpensTheTournamentsBracketPage() {
        Prefs.saveLang(ctx, "vi")
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            rule.onNodeWithText(I18n.s.tournamentIdLabel).performTextInput("t-hcm-3c-2025")
            rule.onNodeWithText(I18n.s.btnBracket).performScrollTo().performClick()
            rule.onNodeWithText(I18n.s.bracketTitle, substring = true).assertExists()
            fun View.web(): WebView? = this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.web() }
            sc.onActivity { a ->
                assertEquals("https://tournament.example/bida/competitions/t-hcm-3c-2025/bracket",
                    shadowOf(a.window.decorView.web()).lastLoadedUrl)
            }
        }
    }

    @Test fun cameraSourceBuildsTheRtspUrl() {
        Prefs.saveLang(ctx, "vi")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText(I18n.s.camHostLabel).performScrollTo().performTextInput("127.9.9.99")
            rule.onNodeWithText(I18n.s.wzPass).performScrollTo().performTextInput("a b")   // user: "admin" by default
            rule.onNodeWithText(I18n.s.camBuildBtn).performScrollTo().performClick()
            rule.onNodeWithText("rtsp://admin:a%20b@127.9.9.99:554/cam/realmonitor?channel=1", substring = true).assertExists()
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
            rule.waitFor(rule.shown("Không tới được camera"))
        }
    }

    @Test fun wizardOpensFromSetupAndSendsDiagnostics() {
        Prefs.saveLang(ctx, "vi")
        val backend = startBackend()
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.onNodeWithText("🔍 TÌM CAMERA TỰ ĐỘNG").performScrollTo().performClick()
                rule.onNodeWithText("📤 Gửi chẩn đoán cho kỹ thuật").performClick()
                rule.waitFor(rule.shown("✓ Đã gửi — đọc mã DG0001"))
                assertTrue(backend.diagnostics().single().contains("nhat_ky"))
            }
        } finally {
            backend.stop()
        }
    }
}
