/*
 * Keeps the stored snapshot of a club (local-mode) match in step with the scorepad state. Each
 * emitted state is reduced to a signature string. If the signature equals the one held in the
 * shared Ref, nothing is written. Otherwise the Ref is updated and the stored match is either
 * cleared, once a winner is set, or saved. The caller owns the Ref, so its value persists between
 * emissions and decides what counts as a change.
 */
package vn.bririnix.referee.ui.scorepad

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import vn.bririnix.referee.data.local.LocalMatchStore

internal class AutoSaveLocalCollector(
    private val lastSig: Ref.ObjectRef<String?>,
    private val viewModel: ScorepadViewModel,
) : FlowCollector<ScorepadState> {
    override suspend fun emit(state: ScorepadState) {
        if (!state.localMode) return
        // Only these fields make up the signature. A change to anything else alone, such as
        // elapsedSec ticking up each second or hr1, causes no write.
        val sig = "${state.p1Name}|${state.p2Name}|${state.pts1}|${state.pts2}|${state.turns1}|${state.turns2}|${state.innings}|${state.activeSlot}|${state.currentRun}|${state.ballSwap}|${state.winnerSlot}" +
            "|${state.extensionsMax}|${state.extUsed1}|${state.extUsed2}" +
            "|${state.rackNo}|${state.rackPotted}|${state.rackGroups}|${state.rackFoul1}|${state.rackFoul2}|${state.rackPendingRerack}"
        if (sig == lastSig.element) return
        lastSig.element = sig
        // A winner clears the stored match, so a finished match leaves no snapshot behind.
        if (state.winnerSlot != 0) {
            LocalMatchStore.clear(viewModel.getApplication())
        } else {
            // Maps are flattened to comma-joined "key:value" pairs. Discipline falls back to
            // rackDiscipline when blank.
            LocalMatchStore.save(
                viewModel.getApplication(),
                LocalMatchStore.Snap(
                    p1 = state.p1Name, p2 = state.p2Name, pts1 = state.pts1, pts2 = state.pts2,
                    turns1 = state.turns1, turns2 = state.turns2, hr1 = state.hr1, hr2 = state.hr2,
                    innings = state.innings, activeSlot = state.activeSlot, currentRun = state.currentRun,
                    target = state.targetPoints, target2 = state.targetPoints2,
                    inningsLimit = state.inningsLimit, isRack = state.isRack,
                    discipline = state.discipline.ifBlank { state.rackDiscipline },
                    rackHasBalls = state.rackHasBalls,
                    shotClock = state.shotClockTotal, elapsedSec = state.elapsedSec,
                    ballSwap = state.ballSwap, savedAtMs = System.currentTimeMillis(),
                    xinGioMax = state.extensionsMax, xinGio1 = state.extUsed1, xinGio2 = state.extUsed2,
                    rackNo = state.rackNo,
                    rackPotted = state.rackPotted.entries.joinToString(",") { "${it.key}:${it.value}" },
                    rackGroups = state.rackGroups.entries.joinToString(",") { "${it.key}:${it.value}" },
                    rackFoul1 = state.rackFoul1, rackFoul2 = state.rackFoul2,
                    rackChoXep = state.rackPendingRerack,
                ),
            )
        }
    }
}
