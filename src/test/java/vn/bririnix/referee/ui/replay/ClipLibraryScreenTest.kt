/*
 * Checks the clip library behind a club PIN. Pinning a clip needs no PIN, but deleting a clip from
 * a match other than the one opened first shows the clPinWrong prompt. After the PIN is typed and
 * unlocked, confirming the delete must drop both the record and its file.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.bririnix.referee.MainActivity
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.SavedClip
import vn.bririnix.referee.ui.i18n.I18n

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ClipLibraryScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Test fun pinsAClipAndDeletesAnotherMatchsClipBehindTheClubPin() {
        Prefs.saveClubOnline(ctx, false, "CLBSG", "8642")
        // Two 2048-byte clips: a belongs to the opened match m-103 and b to m-101.
        for ((id, m) in listOf("a" to "m-103", "b" to "m-101")) {
            File(ClipStore.dir(ctx), "$id.mp4").writeBytes(ByteArray(2048))
            ClipStore.add(ctx, SavedClip(id, "s1", m, "Clip $id", 0, 15_000, System.currentTimeMillis(), "$id.mp4", 2048))
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.setContent { ClipLibraryScreen("m-103") {} } }
            // The first pin button is clip a's, as the next assertion shows.
            rule.onAllNodesWithText("📌")[0].performClick()
            assertTrue(ClipStore.list(ctx).first { it.id == "a" }.pinned)
            // The second bin is clip b's. Because b comes from another match, this tap shows the
            // PIN prompt instead of deleting.
            rule.onAllNodesWithText("🗑")[1].performClick()
            rule.onNodeWithText(I18n.s.clPinWrong).assertExists()
            // 8642 is the code saved for the club at the start of this test.
            rule.onNode(hasSetTextAction()).performTextInput("8642")
            rule.onNodeWithText(I18n.s.clPinUnlock).performClick()
            rule.onAllNodesWithText("🗑")[1].performClick()
            rule.onNodeWithText(I18n.s.rpDeleteConfirm).performClick()
            // The deletion finishes asynchronously, so the test polls until one clip remains.
            rule.waitUntil(5_000) { ClipStore.list(ctx).size == 1 }
            assertEquals("a", ClipStore.list(ctx).single().id)
            assertTrue(!File(ClipStore.dir(ctx), "b.mp4").exists())
        }
    }
}
