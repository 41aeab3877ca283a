/*
 * Copies each scorepad state into the shared LiveSnapshot fields and builds the one-vs-one live
 * board from that same state. The snapshot is marked active when there is a match id or the match
 * is local.
 */
package vn.bririnix.referee.ui.scorepad

import kotlinx.coroutines.flow.FlowCollector
import vn.bririnix.referee.data.live.BangDiemSong
import vn.bririnix.referee.data.live.DungBangDiem
import vn.bririnix.referee.data.local.LiveSnapshot

/** Đẩy trạng thái trận sang LiveSnapshot và dựng bảng điểm live khi trận đang hoạt động,
 *  mọi giá trị đều lấy từ cùng một state instance. */
internal object LiveSnapshotCollector : FlowCollector<ScorepadState> {
    override suspend fun emit(state: ScorepadState) {
        LiveSnapshot.active = state.matchId.isNotBlank() || state.localMode
        LiveSnapshot.matchId = state.matchId
        LiveSnapshot.p1 = state.p1Name
        LiveSnapshot.p2 = state.p2Name
        LiveSnapshot.pts1 = state.pts1
        LiveSnapshot.pts2 = state.pts2
        LiveSnapshot.innings = state.innings
        LiveSnapshot.status = if (state.localMode) "club" else state.status
        LiveSnapshot.localMode = state.localMode
        // A viewer shows the server-reported run of the active slot (activeSlot 2 uses runSv2); a
        // referee uses its own currentRun.
        val runHere = if (state.viewerMode)
            if (state.activeSlot == 1) state.runSv1 else state.runSv2 else state.currentRun
        // Only the active player's displayed HR includes the current run. The second target falls
        // back to the first when it is 0 or less. The board counts as finished on "completed"
        // status or any winner.
        val bang: BangDiemSong? = if (!LiveSnapshot.active) null
            else DungBangDiem.motVsMot(
                ten1 = state.p1Name, ten2 = state.p2Name,
                diem1 = state.pts1, diem2 = state.pts2, dangDanh = state.activeSlot,
                hr1 = CaromStats.hrHienThi(state.hr1, if (state.activeSlot == 1) runHere else 0),
                hr2 = CaromStats.hrHienThi(state.hr2, if (state.activeSlot == 2) runHere else 0),
                seri = runHere, inning = state.innings,
                mucTieu1 = state.targetPoints, mucTieu2 = if (state.targetPoints2 > 0) state.targetPoints2 else state.targetPoints,
                theLoai = state.discipline.ifBlank { state.rackDiscipline },
                isRack = state.isRack,
                tieuDe = state.tournamentName,
                ketThuc = state.status == "completed" || state.winnerSlot != 0,
            )
        // Receives null when the snapshot is inactive.
        LiveSnapshot.datBang(bang)
    }
}
