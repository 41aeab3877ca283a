/*
 * Tests MainActivity's scorepad for tournament matches scored against a local referee backend, and
 * for club matches kept on the device. Tournament tests open m-101, m-102 or m-103 with
 * openScorepad, press start and tap buttons found by label, then read the backend's events,
 * points, status and winner. Club tests open the pad with openClubScorepad and check
 * LocalMatchStore, LiveSnapshot and Prefs instead. Offline cases go through RefereeRepository's
 * pending queue and its flush, and polling cases advance the main looper so the pad's timed loops
 * run.
 */
package vn.bririnix.referee

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.AppDatabase
import vn.bririnix.referee.data.local.LiveSnapshot
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.data.local.PendingEvent
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.stubs.RefereeBackend
import vn.bririnix.referee.ui.i18n.I18n

/** The scorepad as MainActivity opens it for a tournament match (referee and viewer). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ScorepadScreenTest {
    /**
     * Empty, because ActivityScenario launches the activity and the rule only finds and drives its
     * Compose nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var backend: RefereeBackend

    @Before fun up() {
        backend = startBackend()
        Prefs.saveLang(ApplicationProvider.getApplicationContext<Context>(), "vi")
        // A failed send hands the queue to SyncWorker; Gradle's merged manifest would start WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
    }

    /**
     * Each test starts its own backend in up, so each is stopped here.
     */
    @After fun down() = backend.stop()

    private fun btn(t: String) = rule.button(t)

    /** MainActivity opens m-101 for its referee, and the match is started. */
    private fun startRefereePad(sc: ActivityScenario<MainActivity>, camera: String = "") {
        // An empty camera by default; padStartsWith... passes an rtsp URL to get the no-camera
        // strip.
        sc.onActivity { it.openScorepad("m-101", "2468", "t-hcm-3c-2025", camera, false) }
        rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
        rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
    }

    @Test fun refereeScoresBothPlayersUndoesAndFinishes() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            startRefereePad(sc)
            // +2 scores for player 1; after the turn ends, +1 goes to player 2 and the undo takes
            // it back; +3 then leaves the score at 2 to 3.
            btn("+2").performClick()
            btn("🔄 HẾT LƯỢT").performClick()
            btn("+1").performClick()
            btn("↩ Hoàn tác").performClick()
            btn("+3").performClick()
            btn("🏁 KẾT THÚC TRẬN").performClick()
            // The finish dialog offers each player under name and points; picking player 2 must
            // record winner slot 2.
            btn("Trần Minh Khoa (3)").performClick()
            rule.onNodeWithText("🏆 Trần Minh Khoa").assertExists()
            rule.waitUntil(10_000) { backend.status("m-101") == "completed" }
            val types = backend.events("m-101").map { it.getString("event_type") }
            // The undo is sent as its own event after the score it reverses; the earlier score
            // event stays in the list.
            assertEquals(listOf("match_start", "score", "end_turn", "score", "undo", "score", "match_end"), types)
            assertEquals(2, backend.points("m-101", 1))
            assertEquals(3, backend.points("m-101", 2))
            assertEquals(2, backend.winnerSlot("m-101"))
            // Leaving the finished match must return to the setup screen, whose title is checked
            // next.
            btn("← Về thiết lập").performClick()
            rule.onNodeWithText("TRỌNG TÀI BIDA").assertExists()
        }
    }

    @Test fun revokedPinShowsTheBannerAndKeepsTheEvent() {
        val repo = RefereeRepository.get(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openScorepad("m-102", "0000", "t-hcm-3c-2025", "", false) }
            rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            rule.waitUntilAtLeastOneExists(hasText(I18n.s.bannerPinRevoked), 10_000)
            // The refused start is kept in the pending queue, one entry, and the backend still
            // shows warmup.
            assertEquals(1, runBlocking { repo.pendingCount() })
            assertEquals("warmup", backend.status("m-102"))
            runBlocking { repo.purgeOtherMatches("") }   // the queue is shared by the tests of this sandbox
        }
    }

    @Test fun clubMatchScoresOnTheDeviceOnly() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // The store is cleared first so that the load below can only see this test's match.
        LocalMatchStore.clear(ctx)
        // The request count so far; only requests after this index are checked for live-score
        // calls.
        val posts = backend.requestLog().size
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 10, 0, 40, "Bàn 1", "carom", 0) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            btn("+2").performClick()
            btn("🔄 HẾT LƯỢT").performClick()
            btn("+1").performClick()
            // Waiting for pts2 == 1 ensures the last tap has been saved before the saved match is
            // read.
            rule.waitUntil(5_000) { LocalMatchStore.load(ctx)?.pts2 == 1 }
            val saved = LocalMatchStore.load(ctx)!!
            // +2 for An, end of turn, +1 for Bình gives points 2 and 1, one turn for player 1 and
            // slot 2 to play.
            assertEquals(listOf(2, 1, 1, 2), listOf(saved.pts1, saved.pts2, saved.turns1, saved.activeSlot))
            assertTrue(backend.requestLog().drop(posts).none { "live-score" in it })
        }
    }

    @Test fun firstShotEndsTheWarmUp() {
        // A 5-minute club warm-up, which the timer line below shows as 5:00.
        Prefs.saveClubWarmup(ApplicationProvider.getApplicationContext(), 5)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 40, "", "carom", 0) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            btn("▶ KHỞI ĐỘNG").performClick()
            rule.onNodeWithText("⏱ An ĐANG KHỞI ĐỘNG 5:00").assertExists()
            btn("+1").performClick()
            // The first shot ends the warm-up: the timer line and the warm-up button are both
            // gone.
            rule.onNodeWithText("⏱ An ĐANG KHỞI ĐỘNG 5:00").assertDoesNotExist()
            btn("▶ KHỞI ĐỘNG").assertDoesNotExist()
        }
        // Reset to 0 so later club tests open without a warm-up.
        Prefs.saveClubWarmup(ApplicationProvider.getApplicationContext(), 0)
    }

    @Test fun inningsLimitAsksToFinishOrPlayOn() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 0, "", "carom", 1) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            btn("🔄 HẾT LƯỢT").performClick()
            // After player 1's turn only half the innings is played, so the limit prompt must not
            // show yet.
            rule.onNodeWithText("⚖ Đã đủ 1 lượt cơ").assertDoesNotExist()
            btn("🔄 HẾT LƯỢT").performClick()
            // The second turn end completes the innings; choosing to play on dismisses the prompt
            // and the header still reads 1/1.
            rule.onNodeWithText("Đánh tiếp").performClick()
            rule.onNodeWithText("⚖ Đã đủ 1 lượt cơ").assertDoesNotExist()
            rule.onNodeWithText("Lượt cơ 1/1 · ").assertExists()
        }
    }

    @Test fun remoteKeysScoreAndEndTheTurn() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 0, "", "carom", 0) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            // The default five-key remote: up = +1, right = end turn.
            rule.onRoot().performKeyInput {
                pressKey(Key.DirectionUp); pressKey(Key.DirectionRight); pressKey(Key.DirectionUp); pressKey(Key.DirectionUp)
            }
            rule.waitForIdle()
            // Up scores 1 for An, right ends the turn, and two ups give Bình 2: pts1 1, turns1 1,
            // pts2 2.
            assertEquals(listOf(1, 1, 2), LocalMatchStore.load(ctx)!!.let { listOf(it.pts1, it.turns1, it.pts2) })
        }
    }

    @Test fun readScoreToggleIsSavedAndLeavingClearsTheLiveBoard() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 0, "", "carom", 0) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            // The mute button turns score reading on, and the choice is saved to Prefs at once.
            btn("🔇").performClick()
            assertTrue(Prefs.load(ctx).readScoreOn)
            btn("+1").performClick()
            // Scoring makes LiveSnapshot active and carries the new points.
            rule.waitUntil(5_000) { LiveSnapshot.active && LiveSnapshot.pts1 == 1 }
            btn("🔁 Đổi trận").performClick()
            rule.onNodeWithText("← Về thiết lập").performClick()
            rule.onNodeWithText("TRỌNG TÀI BIDA").assertExists()
            // Leaving through the match switch and back to setup must reset the snapshot's flag,
            // name and points.
            assertEquals(listOf(false, "", 0), listOf(LiveSnapshot.active, LiveSnapshot.p1, LiveSnapshot.pts1))
        }
    }

    @Test fun finishedMatchListsItsMarksAndOpensTheReplay() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openClubScorepad("An", "Bình", 0, 0, 0, "", "carom", 0) }
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            btn("+1").performClick()
            btn("📸 Đánh dấu").performClick()
            btn("🏁 KẾT THÚC TRẬN").performClick()
            // Finishing with An as winner opens the result view, whose list shows the mark.
            btn("An (1)").performClick()
            rule.onNodeWithText("Đánh dấu").assertExists()
            rule.onAllNodesWithText("🗑")[0].performClick()   // the mark's; the finish is a highlight too
            rule.onNodeWithText("Đánh dấu").assertDoesNotExist()
            btn("📼 XEM LẠI TRẬN").performClick()
            // The replay screen is recognised by its storage usage line.
            rule.onNodeWithText("Đã dùng", substring = true).assertExists()   // the replay screen's usage line
        }
    }

    @Test fun failedSendShowsTheOfflineBannerUntilTheQueueIsSent() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openScorepad("m-101", "2468", "t-hcm-3c-2025", "", false) }
            rule.waitUntilAtLeastOneExists(hasText("🚀 BẮT ĐẦU TRẬN ĐẤU"), 10_000)
            // Only the next live-score post fails, so the match start is the send that fails and
            // is queued.
            backend.failNext("live-score", 503)
            rule.onNodeWithText("🚀 BẮT ĐẦU TRẬN ĐẤU").performClick()
            rule.waitFor(rule.shown("Mất kết nối server"))
            // The banner counts the queue: one pending action, the failed start.
            rule.onNodeWithText("· 1 thao tác đang chờ", substring = true).assertExists()
            runBlocking { RefereeRepository.get(ApplicationProvider.getApplicationContext()).flush() }   // as SyncWorker does
            rule.waitUntil(10_000) {
                // Each check advances the main looper by a second so the pad's clock can run and
                // read the emptied queue.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the pad's clock reads the queue
                !rule.shown("Mất kết nối server")()
            }
        }
    }

    @Test fun aQueuedEventThatNoLongerParsesIsDroppedAndTheRestAreSent() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {   // written by an older version, without event_type
            // A queued payload without event_type, inserted before the pad opens.
            AppDatabase.get(ctx).pendingEventDao().insert(PendingEvent(matchId = "m-101", payloadJson = """{"slot":1}""", createdAt = 0))
        }
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            startRefereePad(sc)
            // The broken entry must be dropped and the rest sent: events reach the backend and the
            // queue empties.
            rule.waitFor { backend.events("m-101").isNotEmpty() && runBlocking { RefereeRepository.get(ctx).pendingCount() } == 0 }
            // A dropped entry must not leave the offline banner showing.
            rule.onNodeWithText("Mất kết nối server").assertDoesNotExist()
        }
    }

    @Test fun undoOfAnEndedTurnGoesOutUnderThePlayerWhoEndedIt() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            startRefereePad(sc)
            btn("🔄 HẾT LƯỢT").performClick()
            btn("↩ Hoàn tác").performClick()
            // match_start, end_turn and undo: the three events this sequence sends.
            rule.waitUntil(10_000) { backend.events("m-101").size == 3 }
            val undo = backend.events("m-101").last()
            // The undo goes out under slot 1, the player who ended the turn, with that player's
            // turn count back at 0.
            assertEquals(listOf("undo", 1, 0), listOf(undo.getString("event_type"), undo.getInt("slot"), undo.getJSONObject("data").getInt("turns")))
        }
    }

    @Test fun padStartsWithTheSavedClockTheNoCameraStripAndTheMatchQr() {
        // A saved 60 s shot clock for tournament pads, shown as the ⏱ 60 label.
        Prefs.saveTourSc(ApplicationProvider.getApplicationContext(), 60)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            startRefereePad(sc, "rtsp://")
            rule.onNodeWithText("⏱ 60").assertExists()
            rule.onNodeWithText(I18n.s.noCamTitle).assertExists()
            btn(I18n.s.padBtnQr).performClick()
            // The QR view shows the match's public scoreboard address for m-101.
            rule.onNodeWithText("https://club-scores.example/scoreboard/m-101").assertExists()
        }
    }

    @Test fun viewerPadTakesNoScore() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.openScorepad("m-103", "", "t-hcm-3c-2025", "", true) }
            rule.waitUntilAtLeastOneExists(hasText("Võ Thành Đạt"), 10_000)
            rule.onNodeWithText("👁 Chế độ theo dõi — điểm cập nhật từ máy trọng tài").assertExists()
            // Taps on the scores must not change them, as the checks below confirm: 12 still shows
            // and no events are sent.
            rule.onNodeWithText("12").performClick()
            rule.onNodeWithText("8").performClick()
            assertEquals(0, rule.onAllNodes(hasText("+1")).fetchSemanticsNodes().size)
            rule.onNodeWithText("12").assertExists()
            assertEquals(emptyList<String>(), backend.events("m-103").map { it.toString() })
            // Another referee's point reaches the viewer through the poll.
            val c = URL(backend.baseUrl + "api/competition/matches/m-103/live-score").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            // A score of 2 for slot 1 sent straight to the backend with the match's PIN, as
            // another referee's pad would.
            c.outputStream.use { it.write("""{"slot":1,"event_type":"score","points":2,"referee_pin":"2468"}""".toByteArray()) }
            assertEquals(200, c.responseCode)
            rule.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))   // the poll waits 3 s
                // 12 plus the 2 just posted gives 14, which appears once the viewer's poll has
                // run.
                rule.onAllNodes(hasText("14")).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
