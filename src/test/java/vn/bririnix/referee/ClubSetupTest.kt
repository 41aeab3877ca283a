/*
 * Robolectric Compose tests that drive MainActivity through club mode on a landscape 1280x800
 * screen, finding each field and button by its Vietnamese label. Before every test, up() starts a
 * RefereeBackend and saves the Vietnamese language and club mode to Prefs, so every launch opens
 * on the club setup screen; down() stops the backend afterwards. The helpers goOnline, lookUp and
 * typeClub fill the setup form for the three paths: an online friendly match, a roster lookup and
 * a local match. Each test then checks the screen, Prefs, LocalMatchStore, or the match ids,
 * athlete names and request log the backend recorded.
 */
package vn.bririnix.referee

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.stubs.RefereeBackend

/** Club mode from MainActivity: local 1 v 1 and 3–6 player matches, an online friendly match, and the roster lookup. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ClubSetupTest {
    /**
     * An empty compose rule starts no activity of its own: each test launches MainActivity through
     * ActivityScenario, and the rule only queries the Compose content that activity shows.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Assigned fresh in up() before each test and stopped in down(), so no test sees another
     * test's matches or request log.
     */
    private lateinit var backend: RefereeBackend
    /**
     * The getter returns the application context, so the Prefs written in up() and the Prefs read
     * in assertions come from the same store.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun up() {
        backend = startBackend()
        Prefs.saveLang(ctx, "vi")
        Prefs.saveMode(ctx, "club")
    }

    @After fun down() = backend.stop()

    /**
     * Used after steps whose screen change appears later, instead of asserting at once.
     */
    private fun waitFor(text: String) = rule.waitFor(rule.shown(text))

    /**
     * The PIN decides the backend's answer in these tests: "8642" creates the match and "0000" is
     * rejected with a 403.
     */
    private fun goOnline(pin: String) {
        rule.onNodeWithText("Tên VĐV 1").performTextInput("An")
        rule.onNodeWithText("Tên VĐV 2").performTextInput("Bình")
        // Index 0 is the first toggleable node on the setup screen; turning it on must come before
        // the club code and PIN fields are typed into. performScrollTo is needed because these
        // fields can lie below the visible part of the form.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        rule.onNodeWithText("Mã CLB (vd: clb01)").performScrollTo().performTextInput("CLBSG")
        rule.onNodeWithText("PIN trận tự do").performScrollTo().performTextInput(pin)
        rule.onNodeWithText("▶  BẮT ĐẦU CHẤM ĐIỂM").performScrollTo().performClick()
    }

    @Test fun friendlyMatchIsCreatedItsDialogShowsTheLinkAndStartsThePadWithItsShotClock() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The 30 s shot clock is picked before the match goes online, so the created match
            // carries it and the pad later shows "⏱ 30".
            rule.onNodeWithText("30s").performScrollTo().performClick()
            goOnline("8642")
            waitFor("Trận đã lên web!")
            rule.onNodeWithText("/scoreboard/fm-1", substring = true).assertExists()
            assertEquals("CLBSG", Prefs.load(ctx).clubCode)
            // Checks that the first athlete's name reached the backend under the id it assigned,
            // fm-1.
            assertEquals("An", backend.athleteName("fm-1", 1))
            rule.onNodeWithText("🎱 Bắt đầu chấm điểm").performClick()
            waitFor("🚀 BẮT ĐẦU TRẬN ĐẤU")
            rule.onNodeWithText("⏱ 30").assertExists()   // the match's clock; the referee set none in the pad
        }
    }

    @Test fun wrongClubPinShowsTheServerErrorAndCreatesNothing() {
        ActivityScenario.launch(MainActivity::class.java).use {
            goOnline("0000")
            waitFor("PIN CLB không đúng")
            rule.onNodeWithText("PIN CLB không đúng", substring = true).assertIsDisplayed()   // not below the start button
            // The log line pairs the friendly-matches request with its 403 status, which shows the
            // rejection came from the server.
            assertTrue(backend.requestLog().any { it.contains("friendly-matches 403") })
            assertTrue(rule.onAllNodesWithText("Trận đã lên web!").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test fun startTappedTwiceWhileCreatingMakesOneFriendlyMatch() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The field is read by reflection because it is not public; !! fails the test at once
            // if it is null. Holding its monitor below keeps the first create request waiting.
            val lock = RefereeBackend::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(backend)!!
            synchronized(lock) {   // the backend answers nothing until the second tap is in
                goOnline("8642")
                // The second press targets the button by its in-progress label, so the test also
                // fails if the label has not changed while the request waits.
                rule.onNodeWithText("Đang tạo trận trên web...").performClick()
            }
            waitFor("Trận đã lên web!")
            // Only ids with the fm- prefix are counted, so other matches the backend holds do not
            // affect the check that a single friendly match exists.
            assertEquals(listOf("fm-1"), backend.matchIds().filter { it.startsWith("fm-") })
        }
    }

    /**
     * Index 1 is the second toggleable node, the lookup switch. With event code SG-GIAOLUU, the
     * key "bida2025" returns a roster and "sai-khoa" gets a mismatch.
     */
    private fun lookUp(key: String) {
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        rule.onNodeWithText("Mã CLB/sự kiện").performScrollTo().performTextInput("SG-GIAOLUU")
        rule.onNodeWithText("Khoá tra đội hình").performScrollTo().performTextInput(key)
        rule.onNodeWithText("▶  BẮT ĐẦU CHẤM ĐIỂM").performScrollTo().performClick()
    }

    @Test fun rosterLookedUpFillsTheNamesAndLabelsTheMatch() {
        ActivityScenario.launch(MainActivity::class.java).use {
            lookUp("bida2025")
            waitFor("An Sài Gòn")
            // The first press looked up the roster and filled the names; only this second press
            // opens the match, whose label comes from the roster.
            rule.onNodeWithText("▶  BẮT ĐẦU CHẤM ĐIỂM").performScrollTo().performClick()   // filled: this press starts
            waitFor("CLB Bida Sài Gòn · Giao lưu đồng đội")
        }
    }

    @Test fun rosterLookedUpForThreePlayersLeavesTheSavedCamera() {
        // Saved before launch, so the setup screen starts with this camera URL already stored.
        Prefs.saveCameraUrl(ctx, "rtsp://127.0.0.1:9/ban1")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("3 người").performClick()
            lookUp("bida2025")
            waitFor("An Sài Gòn")
            rule.onNodeWithText("▶  BẮT ĐẦU CHẤM ĐIỂM").performScrollTo().performClick()   // filled: this press starts
            waitFor("Bàn chấm 3-6 người")
            // The three-player lookup must not overwrite or clear the stored camera URL.
            assertEquals("rtsp://127.0.0.1:9/ban1", Prefs.load(ctx).cameraUrl)
        }
    }

    @Test fun wrongRosterKeyShowsTheMismatch() {
        ActivityScenario.launch(MainActivity::class.java).use {
            lookUp("sai-khoa")
            waitFor("Mã và PIN không khớp")
        }
    }

    /**
     * A null mode keeps the default 1 v 1. The labels cover at most four names, so a fifth name
     * would throw IndexOutOfBoundsException, and an empty list leaves every name blank. The target
     * goes in as text, and "0" means no limit.
     */
    private fun typeClub(mode: String?, names: List<String>, target: String) {
        mode?.let { rule.onNodeWithText(it).performClick() }
        val labels = listOf("Tên VĐV 1", "Tên VĐV 2", "Người chơi 3", "Người chơi 4")
        names.forEachIndexed { i, n -> rule.onNodeWithText(labels[i]).performScrollTo().performTextInput(n) }
        rule.onNodeWithText("Điểm mục tiêu (0 = không giới hạn)").performScrollTo().performTextInput(target)
        rule.onNodeWithText("▶  BẮT ĐẦU CHẤM ĐIỂM").performScrollTo().performClick()
    }

    @Test fun clubOneVsOneStartOpensTheScorepadWithTheNamesAndTarget() {
        ActivityScenario.launch(MainActivity::class.java).use {
            typeClub(null, listOf("An", "Bình"), "10")
            waitFor("🚀 BẮT ĐẦU TRẬN ĐẤU")
            // A substring match is used because "Tới 10" appears inside a longer line of text.
            rule.onNodeWithText("Tới 10", substring = true).assertExists()
            assertTrue(rule.onAllNodesWithText("Bình").fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test fun clubPadShowsTheSavedCamera() {
        Prefs.saveCameraUrl(ctx, "rtsp://127.0.0.1:9/ban1")
        ActivityScenario.launch(MainActivity::class.java).use {
            typeClub(null, listOf("An", "Bình"), "10")
            waitFor("📷 Đang kết nối camera…")
        }
    }

    @Test fun libreClubMatchHasTheLargePointRow() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Libre is chosen before typeClub, because typeClub ends by pressing start.
            rule.onNodeWithText("Libre").performScrollTo().performClick()
            typeClub(null, listOf("An", "Bình"), "0")
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            // With Libre and no target, the pad offers a +100 button.
            rule.button("+100").assertExists()
        }
    }

    @Test fun unfinishedClubMatchResumesFromTheSetupScreen() {
        // A lambda, so the same button lookup is made again on each new pad screen.
        val plusOne = { rule.button("+1").performClick() }
        ActivityScenario.launch(MainActivity::class.java).use {
            typeClub(null, listOf("An", "Bình"), "10")
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            plusOne()
            rule.onNodeWithText("🔁 Đổi trận").performClick()
            rule.onNodeWithText("← Về thiết lập").performClick()
            // The resume entry shows the saved score, An 1-0 Bình, which proves the first point
            // was stored before the player left the pad.
            rule.onNodeWithText("🛟 Tiếp tục trận đang dở — An 1-0 Bình").performScrollTo().performClick()
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            plusOne()
            // Polls the stored snapshot for up to 5000 ms, so the test passes only once both
            // points, the one before resuming and the one after, are saved.
            rule.waitUntil(5_000) { LocalMatchStore.load(ctx)?.pts1 == 2 }
        }
    }

    @Test fun fourPlayerClubGameIsScoredToAWinner() {
        ActivityScenario.launch(MainActivity::class.java).use {
            typeClub("4 người", listOf("An", "Bình", "Chi", "Dũng"), "3")
            waitFor("Bàn chấm 3-6 người")
            // plus(i) presses the i-th "+1" node on screen, so the index picks a player card.
            val plus = { i: Int -> rule.onAllNodesWithText("+1")[i].performClick() }
            plus(0); plus(0); rule.onAllNodesWithText("−1")[0].performClick()   // the cards come first: An 1
            rule.onNodeWithText("🔄 HẾT LƯỢT").performClick()
            // Three points take Bình from 0 to the target of 3.
            repeat(3) { plus(1) }
            waitFor("Bình đã chạm mục tiêu 3")
            // Undo takes back the third point, leaving Bình on 2, so the next press reaches 3
            // again.
            rule.onNodeWithText("↩ Hoàn tác").performClick()
            plus(1)
            rule.onNodeWithText("🏁 KẾT THÚC").performClick()
            rule.onNodeWithText("🏆 Bình — 3").performClick()
            // Final scores in seat order: An 1, Bình 3, Chi 0, Dũng 0.
            waitFor("1 - 3 - 0 - 0")
            rule.onNodeWithText("🆕 TRẬN MỚI").performClick()
            waitFor("BẮT ĐẦU CHẤM ĐIỂM")
        }
    }

    @Test fun readingTheScoreAloudTogglesAndIsSaved() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // Three players with no names and no target is the least input that still opens the
            // multi-player pad.
            typeClub("3 người", emptyList(), "0")
            waitFor("Bàn chấm 3-6 người")
            rule.onNodeWithText("🔇").performClick()
            waitFor("🔊")
            // The toggle is written to Prefs as well as shown on screen.
            assertTrue(Prefs.load(ctx).readScoreOn)
        }
    }
}
