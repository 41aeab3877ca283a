/*
 * Unit tests of ScorepadViewModel's scoring rules, run under Robolectric by calling the view
 * model's methods directly, with no UI. pad() opens a local match between A and B from a
 * LocalMatchStore.Snap and confirms the start; each test then drives scorePoint, endTurn, moiGiay,
 * tapBall, foul or undo and reads state.value. Other tests cover the CaromStats display helpers,
 * the shot-clock effects and the RemoteKeys mappings saved to storage.
 */
package vn.bririnix.referee.ui.scorepad

import android.app.Application
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.ui.i18n.I18n

/** Scoring rules of the 1 v 1 pad, on a club (local) match. */
@RunWith(RobolectricTestRunner::class)
class ScorepadRulesTest {
    /**
     * Only the shot clock, the rack flag and the discipline change between tests; every other Snap
     * field is fixed. confirmStart is called so each test begins in a started match.
     */
    private fun pad(shotClock: Int = 0, rack: Boolean = false, discipline: String = "carom") =
        ScorepadViewModel(ApplicationProvider.getApplicationContext<Application>()).apply {
            openLocal(
                LocalMatchStore.Snap("A", "B", 0, 0, 0, 0, 0, 0, 0, 1, 0, 30, 0, 0, rack, discipline, true,
                    shotClock, 0, false, 1L),
                "",
            )
            confirmStart()
        }

    @Test fun inningsHighRunsAndAverage() {
        val vm = pad()
        vm.scorePoint(3); vm.endTurn()          // A: séri 3
        vm.scorePoint(1); vm.endTurn()          // B: séri 1
        vm.scorePoint(1); vm.scorePoint(1)      // A đang đánh séri 2
        val s = vm.state.value
        // A has one finished turn plus the run in progress, which gives 2 innings.
        assertEquals(2, CaromStats.gaInnings(s.turns1, s.currentRun))
        // The high run shown is the larger of the stored 3 and the current run of 2, so 3.
        assertEquals(3, CaromStats.hrHienThi(s.hr1, s.currentRun))
        assertEquals(2, CaromStats.hr2HienThi(s.hr1, s.hr2_1, s.currentRun))
        vm.endTurn()
        val e = vm.state.value
        assertEquals(listOf(2, 3, 5, 2), listOf(e.turns1, e.hr1, e.pts1, e.hr2_1))
        assertEquals(2, e.innings)
        // The average is 5 points over 2 turns, 2.5, formatted to three decimals.
        assertEquals("2.500", avg(e.pts1, e.turns1))
        // A's runs are listed newest first: 2, then 3.
        assertEquals(listOf(2, 3), e.ganDay1)
        vm.undo()
        // Undo reopens A's turn: turns1 goes back to 1 and the run of 2 is live again.
        assertEquals(listOf(1, 2, 1), with(vm.state.value) { listOf(turns1, currentRun, activeSlot) })
    }

    @Test fun shotClockRunsOutAndRestartsOnScore() {
        val vm = pad(shotClock = 3)
        // Four ticks against a 3 s clock: 3→2→1→0, and the fourth tick leaves it at 0 while
        // elapsed time still reaches 4.
        repeat(4) { vm.moiGiay() }
        assertEquals(0, vm.state.value.shotClockRemaining)
        assertEquals(I18n.s.scExpired, vm.state.value.notice)
        assertEquals(4, vm.state.value.elapsedSec)
        vm.scorePoint(1)
        // A point restarts the shot clock at its full 3 seconds.
        assertEquals(3, vm.state.value.shotClockRemaining)
        vm.togglePause(); vm.moiGiay()
        assertEquals(3, vm.state.value.shotClockRemaining)
        vm.scorePoint(1)                        // paused: no score until Resume
        assertEquals(1, vm.state.value.pts1)
    }

    @Test fun warmUpHoldsTheShotClockUntilItEnds() = runBlocking {
        val vm = pad(shotClock = 40)
        val daCho = mutableStateOf(false)
        // While warm-up is passed as true, the clock holds at 40 and does not run.
        shotClockSyncEffect(vm, true, false, daCho)
        shotClockStopEffect(true, vm, vm.state)
        vm.moiGiay()
        assertFalse(vm.state.value.shotClockRunning)
        assertEquals(40, vm.state.value.shotClockRemaining)
        // Passing false ends the warm-up, so the next tick starts the clock and takes it from 40
        // to 39.
        shotClockSyncEffect(vm, false, false, daCho)
        vm.moiGiay()
        assertTrue(vm.state.value.shotClockRunning)
        assertEquals(39, vm.state.value.shotClockRemaining)
    }

    @Test fun moneyBallWinsTheRackAndRerackClearsIt() {
        val vm = pad(rack = true, discipline = "pool-9ball")
        vm.tapBall(3)
        // Potting the 9 wins the rack for A even though balls 4 to 8 are still on the table.
        vm.tapBall(9)
        assertEquals(1, vm.state.value.pts1)
        assertTrue(vm.state.value.rackPendingRerack)
        assertEquals(2, vm.state.value.rackNo)   // the rerack button names the rack about to start
        vm.tapBall(4)
        // A tap while a rerack is pending is ignored, so ball 4 is not recorded.
        assertEquals(mapOf(3 to 1, 9 to 1), vm.state.value.rackPotted)
        vm.confirmRerack()
        with(vm.state.value) {
            // The rack number is already 2 before the rerack, so confirming it leaves the number
            // unchanged.
            assertEquals(2, rackNo)
            assertTrue(rackPotted.isEmpty())
            assertFalse(rackPendingRerack)
        }
    }

    @Test fun thirdFoulGivesTheRackToTheOpponent() {
        val vm = pad(rack = true, discipline = "pool-9ball")
        vm.foul(); vm.undo()                    // one Undo takes the foul back whole
        assertEquals(listOf(0, 1), with(vm.state.value) { listOf(rackFoul1, activeSlot) })
        repeat(2) { vm.foul(); vm.switchTurn() }
        // After two fouls, each followed by a turn switch, A holds 2 rack fouls and slot 1 is
        // active again.
        assertEquals(listOf(2, 1, false), with(vm.state.value) { listOf(rackFoul1, activeSlot, rackPendingRerack) })
        vm.foul()
        // The third foul gives the rack to B: B gets 1 point and a rerack becomes pending.
        assertEquals(listOf(0, 1, true), with(vm.state.value) { listOf(pts1, pts2, rackPendingRerack) })
    }

    @Test fun seriesComebackAndFinishBecomeHighlights() {
        val vm = pad()
        vm.scorePoint(3); vm.endTurn()          // A: séri 3, HR của trận
        vm.scorePoint(1); vm.endTurn()          // B: 1
        vm.endTurn()
        // B's run of four lifts B from 1 to 5, past A's 3, which records a comeback.
        repeat(4) { vm.scorePoint(1) }          // B 1 → 5 vượt A 3
        vm.endTurn()                            // B: séri 4, HR mới
        vm.complete(2)
        val h = vm.state.value.highlights
        assertEquals(listOf("high_run", "comeback", "high_run", "match_end"), h.map { it.trigger })
        // Each highlight has its own lead-in in seconds: 15 for a high run, 20 for a comeback and
        // 30 for the match end.
        assertEquals(listOf(15, 20, 15, 30), h.map { it.preSec })
        assertEquals(listOf(String.format(I18n.s.hlSeriesFmt, 4, "B"), "B"), listOf(h[2].label, h[3].athleteName))
    }

    @Test fun eightBallBeforeGroupIsClearedLosesTheRack() {
        val vm = pad(rack = true, discipline = "")
        // An empty discipline is played as an eight-ball rack of 15 balls.
        assertEquals(15, vm.state.value.rackBallCount())
        vm.chooseGroup(1, "solid")
        vm.tapBall(2)
        // A pots the 8 while solids are still on the table, so the point goes to B.
        vm.tapBall(8)
        assertEquals(listOf(0, 1), listOf(vm.state.value.pts1, vm.state.value.pts2))
        assertFalse(vm.state.value.rackGroupCleared(1))
    }

    @Test fun clearingAnActionKeepsItsDefaultKeyLearnedForAnother() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // RemoteKeys keeps its mappings on the object itself, so loading first replaces whatever
        // earlier tests left with what is stored.
        RemoteKeys.load(ctx)
        RemoteKeys.setGon5(ctx, false)
        RemoteKeys.startLearning(RemoteKeys.FOUL)
        RemoteKeys.assign(ctx, KeyEvent.KEYCODE_DPAD_UP)   // ▲ is undo by default
        RemoteKeys.clearAction(ctx, RemoteKeys.UNDO)
        // Reloading from storage shows that both the learned key and the cleared action were
        // saved, not just held in memory.
        RemoteKeys.load(ctx)
        assertEquals(RemoteKeys.FOUL, RemoteKeys.actionFor(KeyEvent.KEYCODE_DPAD_UP))
        // After UNDO is cleared, KEYCODE_DEL maps to NONE.
        assertEquals(RemoteKeys.NONE, RemoteKeys.actionFor(KeyEvent.KEYCODE_DEL))
    }
}
