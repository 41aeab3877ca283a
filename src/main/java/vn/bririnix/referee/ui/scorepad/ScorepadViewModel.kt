package vn.bririnix.referee.ui.scorepad

import android.app.Application
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.AuthRevokedException
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.SyncSignals
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.data.local.HighlightClip
import vn.bririnix.referee.data.local.HighlightStore
import vn.bririnix.referee.data.local.HighlightTriggers
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.ReadScore
import vn.bririnix.referee.data.model.LiveResponse
import vn.bririnix.referee.data.model.ScoreEventRequest
import vn.bririnix.referee.sync.SyncWorker
import vn.bririnix.referee.ui.i18n.I18n

/** Số pha gần đây tối đa giữ lại cho mỗi người chơi. */
const val GAN_DAY_MAX = 4

/** Số bi trong một frame theo bộ môn pool. */
fun ScorepadState.rackBallCount(): Int =
    when (rackDiscipline) {
        "" -> 15
        "" -> 10
        else -> 9
    }

/** Bi quyết định frame theo bộ môn pool. */
fun ScorepadState.rackMoneyBall(): Int =
    when (rackDiscipline) {
        "" -> 8
        "" -> 10
        else -> 9
    }

/** Người chơi ở `slot` đã đánh hết nhóm bi của mình ("solid" là 1-7, còn lại là 9-15). */
fun ScorepadState.rackGroupCleared(slot: Int): Boolean {
    val nhom = rackGroups[slot] ?: return false
    val range = if (nhom == "solid") 1..7 else 9..15
    return range.all { it in rackPotted }
}

/** Giải mã chuỗi các cặp số ngăn bởi dấu phẩy → Map<Int,Int>; bỏ qua cặp không hợp lệ. */
fun docBiDaAn(raw: String): Map<Int, Int> =
    raw.split(',').mapNotNull { it.split(*charArrayOf()).takeIf { p -> p.size == 2 }?.let { p -> p[0].trim().toIntOrNull()?.let { s -> p[1].trim().toIntOrNull()?.let { n -> s to n } } } }.toMap()

/** Giải mã chuỗi các cặp số–tên nhóm ngăn bởi dấu phẩy → Map<Int,String>; bỏ qua cặp không hợp lệ. */
fun docNhomBi(raw: String): Map<Int, String> =
    raw.split(',').mapNotNull { it.split(*charArrayOf()).takeIf { p -> p.size == 2 }?.let { p -> p[0].trim().toIntOrNull()?.let { s -> if (p[1].isNotBlank()) s to p[1].trim() else null } } }.toMap()

/**
 * Ghi một pha vào danh sách gần đây của `slot`. runTruoc > 0 và danh sách có phần tử → cộng dồn vào phần tử đầu.
 * Ngược lại thêm lên đầu (newest-first), giữ tối đa GAN_DAY_MAX phần tử.
 */
fun ScorepadState.ghiGanDay(slot: Int, n: Int, runTruoc: Int): ScorepadState {
    var list = when (slot) { 1 -> ganDay1; 2 -> ganDay2; else -> return this }
    list = if (runTruoc > 0 && list.isNotEmpty()) {
        val gop = list.first() + n
        if (gop > 0) listOf(gop) + list.drop(1) else list.drop(1)   // cộng dồn; tổng ≤ 0 thì bỏ phần tử đầu
    } else if (n > 0 || runTruoc <= 0) {
        (listOf(n) + list).take(GAN_DAY_MAX)
    } else list
    return if (slot == 1) copy(ganDay1 = list) else copy(ganDay2 = list)
}

/**
 * Bàn chấm 1 vs 1. Trận giải: nạp bằng [RefereeRepository.loadMatch], mỗi thao tác chấm ghi vào
 * Room ([RefereeRepository.enqueue]) rồi gửi đi; người xem chỉ theo dõi trạng thái trên server.
 * Chế độ CLB (localMode): không có server.
 */
class ScorepadViewModel(app: Application) : AndroidViewModel(app) {
    private val _state = mutableStateOf(ScorepadState())
    val state: State<ScorepadState> = _state
    private val s: ScorepadState get() = _state.value
    private val repo by lazy { RefereeRepository.get(app) }
    /** Các trạng thái trước mỗi thao tác chấm, cho Hoàn tác. */
    private val history = ArrayDeque<ScorepadState>()
    /** Sự kiện chờ ghi vào Room theo đúng thứ tự bấm. */
    private val outbox = Channel<ScoreEventRequest>(Channel.UNLIMITED)
    private var opened = false
    private var khoiDong = false
    private var closed = false

    /** Hai VĐV đổi bên trên màn hình (chỉ hiển thị). */
    var sidesSwapped by mutableStateOf(false)
        private set

    fun open(matchId: String, pin: String, tournamentId: String, cameraUrl: String, viewer: Boolean) {
        if (opened) return
        opened = true
        repo.pin = pin
        repo.tournamentId = tournamentId
        _state.value = ScorepadState(matchId = matchId, cameraUrl = cameraUrl, viewerMode = viewer, giaiDau = true)
        viewModelScope.launch {
            // Trọng tài: thử lại tới khi nạp được; người xem: hỏi lại trạng thái mỗi POLL_MS.
            while (!closed) {
                val r = runCatching { repo.loadMatch(matchId) }
                r.onSuccess { napTuServer(it) }
                    .onFailure { _state.value = s.copy(connected = false, pollFails = s.pollFails + 1, error = it.message) }
                if (r.isSuccess && !viewer) break
                delay(POLL_MS)
            }
        }
        if (!viewer) viewModelScope.launch(Dispatchers.IO) {
            for (e in outbox) {
                repo.enqueue(matchId, e)
                guiDi()
            }
        }
        chayDongHo()
    }

    fun openLocal(snap: LocalMatchStore.Snap, label: String, cameraUrl: String = "") {
        if (opened) return
        opened = true
        val rack = snap.isRack
        _state.value = ScorepadState(
            loading = false, localMode = true, tournamentName = label, awaitingStart = true, cameraUrl = cameraUrl,
            p1Name = snap.p1, p2Name = snap.p2, pts1 = snap.pts1, pts2 = snap.pts2,
            turns1 = snap.turns1, turns2 = snap.turns2, hr1 = snap.hr1, hr2 = snap.hr2, innings = snap.innings,
            activeSlot = snap.activeSlot, currentRun = snap.currentRun,
            targetPoints = snap.target, targetPoints2 = snap.target2, inningsLimit = snap.inningsLimit,
            isRack = rack, isCarom = !rack, isLibre = "libre" in snap.discipline, discipline = snap.discipline,
            rackDiscipline = if (rack) snap.discipline else "", rackHasBalls = snap.rackHasBalls,
            shotClockTotal = snap.shotClock, shotClockRemaining = snap.shotClock,
            elapsedSec = snap.elapsedSec, ballSwap = snap.ballSwap,
            extensionsMax = snap.xinGioMax, extUsed1 = snap.xinGio1, extUsed2 = snap.xinGio2,
            rackNo = snap.rackNo, rackPotted = docBiDaAn(snap.rackPotted), rackGroups = docNhomBi(snap.rackGroups),
            rackFoul1 = snap.rackFoul1, rackFoul2 = snap.rackFoul2, rackPendingRerack = snap.rackChoXep,
        )
        chayDongHo()
    }

    private fun napTuServer(r: LiveResponse) {
        val p1 = r.participants.firstOrNull { it.slot == 1 }
        val p2 = r.participants.firstOrNull { it.slot == 2 }
        fun so(k: String) = (r.scoringConfig[k] as? Number)?.toInt() ?: 0
        val disc = r.match.metadata["discipline"] as? String ?: r.tournament?.sportSlug.orEmpty()
        val rack = disc.startsWith("pool")
        val active = (r.match.liveState["active_slot"] as? Number)?.toInt() ?: s.activeSlot
        val t1 = p1?.turns() ?: 0
        val t2 = p2?.turns() ?: 0
        val dauTien = s.loading
        // Trọng tài: đồng hồ lượt cơ đã đặt trong cài đặt bàn chấm, nếu chưa đặt thì của trận; người xem theo server.
        val sc = if (s.viewerMode || !Prefs.hasTourSc(getApplication())) so("shot_clock_seconds") else Prefs.load(getApplication()).tourSc
        _state.value = s.copy(
            loading = false, connected = true, pollFails = 0, error = null,
            p1Name = p1?.athleteName ?: s.p1Name, p2Name = p2?.athleteName ?: s.p2Name,
            pts1 = p1?.points() ?: 0, pts2 = p2?.points() ?: 0, turns1 = t1, turns2 = t2, innings = maxOf(t1, t2),
            hr1 = p1?.highRun() ?: 0, hr2 = p2?.highRun() ?: 0, hr2_1 = p1?.highRun2() ?: 0, hr2_2 = p2?.highRun2() ?: 0,
            runSv1 = p1?.run() ?: 0, runSv2 = p2?.run() ?: 0,
            activeSlot = active, currentRun = (if (active == 1) p1 else p2)?.run() ?: 0,
            status = r.match.status, tournamentName = r.tournament?.name.orEmpty(),
            targetPoints = so("target_points"), targetPoints2 = so("target_points_2"), inningsLimit = so("innings_limit"),
            shotClockTotal = sc,
            shotClockRemaining = if (dauTien) sc else s.shotClockRemaining,
            discipline = disc, isRack = rack, isCarom = !rack, isLibre = "libre" in disc,
            rackDiscipline = if (rack) disc else "",
            winnerSlot = r.participants.firstOrNull { it.id == r.match.winnerId }?.slot ?: 0,
            extUsed1 = p1?.extensionsUsed() ?: 0, extUsed2 = p2?.extensionsUsed() ?: 0,
            awaitingStart = if (dauTien) !s.viewerMode && r.match.status != "completed" else s.awaitingStart,
        )
    }

    /** Gửi hết hàng đợi; lỗi mạng → để SyncWorker gửi lại, PIN bị thu hồi → báo UI. */
    private suspend fun guiDi() {
        val toiDuoc = try {
            repo.flush(); true
        } catch (_: AuthRevokedException) {
            SyncSignals.authRevoked.value = true; true
        } catch (_: Exception) {
            SyncWorker.trigger(getApplication()); false
        }
        // Băng mất mạng và số thao tác còn chờ gửi trên bàn chấm.
        val cho = repo.pendingCount()
        viewModelScope.launch(Dispatchers.Main) { _state.value = s.copy(connected = toiDuoc, pending = cho) }
    }

    /** Ghi một sự kiện (trận giải, trọng tài) kèm bộ đếm hiện tại của `slot`. */
    private fun gui(loai: String, slot: Int, diem: Int = 0, thang: Int? = null) {
        val st = s
        if (st.localMode || st.viewerMode) return
        val data = if (slot !in 1..2) emptyMap() else {
            val turns = if (slot == 1) st.turns1 else st.turns2
            mapOf(
                "innings" to turns, "turns" to turns,
                "high_run" to if (slot == 1) st.hr1 else st.hr2,
                "high_run_2" to if (slot == 1) st.hr2_1 else st.hr2_2,
                "run" to if (slot == st.activeSlot) st.currentRun else 0,
            )
        }
        val live = mapOf("active_slot" to st.activeSlot, "run" to st.currentRun, "innings" to st.innings)
        outbox.trySend(ScoreEventRequest(slot, loai, diem, data, live, winnerSlot = thang))
    }

    /** `slot` vào đánh: séri mới, đồng hồ lượt cơ đầy. */
    private fun ScorepadState.giaoLuot(slot: Int) = copy(activeSlot = slot, currentRun = 0, shotClockRemaining = shotClockTotal)

    private fun coTheCham() = !s.loading && !s.viewerMode && !s.awaitingStart && !s.paused && s.winnerSlot == 0

    /** Lưu trạng thái cho Hoàn tác rồi áp thao tác. */
    private fun doi(f: (ScorepadState) -> ScorepadState) {
        history.addLast(s)
        if (history.size > 200) history.removeFirst()
        _state.value = f(s)
    }

    /** Giờ máy chủ (giờ máy + độ lệch), giờ của phiên ghi hình. */
    private fun gioMayChu() = System.currentTimeMillis() + repo.serverSkewMs

    private fun ten(slot: Int) = if (slot == 1) s.p1Name else s.p2Name

    fun toastNotice(msg: String) {
        _state.value = s.copy(notice = msg, noticeAt = System.currentTimeMillis())
    }

    fun confirmStart() {
        if (!s.awaitingStart) return
        val batDau = !s.localMode && s.status != "in_progress"
        _state.value = s.copy(
            awaitingStart = false, matchStartMs = gioMayChu(),   // giờ máy chủ, như phiên ghi hình
            shotClockRemaining = s.shotClockTotal, status = if (s.localMode) s.status else "in_progress",
        )
        if (batDau) gui("match_start", 0)
    }

    /** Cộng (n > 0) hoặc trừ (n < 0) điểm cho người đang đánh; điểm không xuống dưới 0. */
    fun scorePoint(n: Int) {
        if (!coTheCham()) return
        val slot = s.activeSlot
        val cu = if (slot == 1) s.pts1 else s.pts2
        val d = maxOf(n, -cu)
        if (d == 0) return
        val doiThu = if (slot == 1) s.pts2 else s.pts1
        // Người đang thua từ đầu séri vượt lên dẫn.
        val latNguoc = d > 0 && cu - s.currentRun < doiThu && cu <= doiThu && cu + d > doiThu
        doi { st ->
            (if (slot == 1) st.copy(pts1 = cu + d) else st.copy(pts2 = cu + d))
                .ghiGanDay(slot, d, st.currentRun)
                .copy(currentRun = (st.currentRun + d).coerceAtLeast(0), shotClockRemaining = st.shotClockTotal)
        }
        gui("score", slot, d)
        if (d > 0) ReadScore.announce(getApplication(), ten(slot), d, s.pts1, s.pts2)
        if (latNguoc) danhDau("comeback", String.format(I18n.s.hlComebackFmt, ten(slot)))
        val muc = if (slot == 2 && s.targetPoints2 > 0) s.targetPoints2 else s.targetPoints
        if (muc > 0 && cu < muc && cu + d >= muc) toastNotice(String.format(I18n.s.targetHitFmt, ten(slot), muc))
    }

    fun subtractPoint() = scorePoint(-1)

    /** Hết lượt: chốt séri vào HR/HR₂, cộng lượt, chuyển người đánh. */
    fun endTurn() {
        if (!coTheCham()) return
        val slot = s.activeSlot
        val seRi = s.currentRun
        val kyLuc = seRi > maxOf(s.hr1, s.hr2)
        doi { st ->
            val x = if (slot == 1) {
                val (hr, hr2) = CaromStats.chotSeRi(st.hr1, st.hr2_1, st.currentRun)
                st.copy(turns1 = st.turns1 + 1, hr1 = hr, hr2_1 = hr2)
            } else {
                val (hr, hr2) = CaromStats.chotSeRi(st.hr2, st.hr2_2, st.currentRun)
                st.copy(turns2 = st.turns2 + 1, hr2 = hr, hr2_2 = hr2)
            }
            x.copy(innings = maxOf(x.turns1, x.turns2), activeSlot = 3 - slot, currentRun = 0,
                shotClockRemaining = st.shotClockTotal)
        }
        gui("end_turn", slot)
        if (kyLuc) danhDau("high_run", String.format(I18n.s.hlSeriesFmt, seRi, ten(slot)), slot)
    }

    /** Đổi lượt (pool): chuyển người đánh, không tính lượt. */
    fun switchTurn() {
        if (!coTheCham()) return
        val slot = s.activeSlot
        doi { it.giaoLuot(3 - slot) }
        gui("switch_turn", slot)
    }

    /** Chọn người đánh (không tính lượt). */
    fun setActive(slot: Int) {
        if (!coTheCham() || slot == s.activeSlot) return
        doi { it.giaoLuot(slot) }
        gui("set_active", slot)
    }

    /** Lỗi: pool cộng lỗi rồi đổi lượt (đủ rackFoulLimit lỗi thì đối thủ thắng ván); carom hết lượt. */
    fun foul() {
        if (!coTheCham()) return
        val slot = s.activeSlot
        gui("foul", slot)
        if (s.isRack) {
            val loi = (if (slot == 1) s.rackFoul1 else s.rackFoul2) + 1
            val thua = s.rackFoulLimit in 1..loi
            // Một bước Hoàn tác: lỗi cùng lượt đổi.
            doi {
                val x = if (slot == 1) it.copy(rackFoul1 = loi) else it.copy(rackFoul2 = loi)
                if (thua) x else x.giaoLuot(3 - slot)
            }
            if (thua) thangVan(3 - slot) else gui("switch_turn", slot)
        } else endTurn()
    }

    fun undo() {
        if (s.viewerMode || s.winnerSlot != 0) return
        val truoc = history.removeLastOrNull() ?: return
        val st = s
        val d1 = truoc.pts1 - st.pts1
        val d2 = truoc.pts2 - st.pts2
        _state.value = truoc.copy(
            p1Name = st.p1Name, p2Name = st.p2Name, elapsedSec = st.elapsedSec, paused = st.paused,
            highlights = st.highlights, pending = st.pending, cameraUrl = st.cameraUrl, cameraAudioOn = st.cameraAudioOn,
            shotClockRemaining = st.shotClockTotal, notice = I18n.s.tUndo, noticeAt = System.currentTimeMillis(),
        )
        val slot = if (d2 != 0) 2 else if (d1 != 0) 1 else truoc.activeSlot
        gui("undo", slot, if (slot == 2) d2 else d1)
    }

    /** Xin thời gian: cộng một đồng hồ lượt cơ cho người đang đánh. */
    fun xinThoiGian(slot: Int = s.activeSlot) {
        if (!coTheCham() || s.extensionsMax <= 0) return
        val daDung = if (slot == 1) s.extUsed1 else s.extUsed2
        if (daDung >= s.extensionsMax) return toastNotice(String.format(I18n.s.xgHetFmt, ten(slot)))
        doi {
            (if (slot == 1) it.copy(extUsed1 = daDung + 1) else it.copy(extUsed2 = daDung + 1))
                .copy(shotClockRemaining = it.shotClockRemaining + it.shotClockTotal)
        }
        gui("time_extension", slot)
        toastNotice(String.format(I18n.s.tExtFmt, ten(slot), s.extensionsMax - daDung - 1))
    }

    /** Trả lại một lần xin thời gian bấm nhầm. */
    fun traLaiXinGio(slot: Int) {
        val daDung = if (slot == 1) s.extUsed1 else s.extUsed2
        if (!coTheCham() || daDung <= 0) return
        doi { if (slot == 1) it.copy(extUsed1 = daDung - 1) else it.copy(extUsed2 = daDung - 1) }
        gui("time_extension_undo", slot)
    }

    /** Tạm dừng / chơi tiếp; `reason` cho biết vì sao dừng ("disk_low": ổ sắp đầy khi đang ghi hình). */
    fun togglePause(reason: String = "") {
        if (s.viewerMode) return
        if (reason.isNotEmpty()) CameraPicture.ghi("tam dung: $reason")
        _state.value = s.copy(paused = !s.paused)
    }

    fun swapSides() {
        sidesSwapped = !sidesSwapped
        toastNotice(I18n.s.tSwapSides)
    }

    fun swapBalls() {
        _state.value = s.copy(ballSwap = !s.ballSwap)
        toastNotice(I18n.s.tSwapBalls)
    }

    /** Kết thúc trận với người thắng `winnerSlot`. */
    fun complete(winnerSlot: Int) {
        if (s.viewerMode || s.winnerSlot != 0) return
        doi { it.copy(winnerSlot = winnerSlot, status = "completed", shotClockRunning = false) }
        gui("match_end", winnerSlot, thang = winnerSlot)
        danhDau("match_end", I18n.s.hlMatchEnd, winnerSlot)
    }

    /** Trọng tài đã thấy cảnh báo đủ lượt cơ (đánh tiếp hoặc kết thúc). */
    fun ackInningsLimit() {
        _state.value = s.copy(inningsLimitAck = true)
    }

    // ── Đồng hồ lượt cơ / khởi động ──
    fun setShotClock(sec: Int) {
        _state.value = s.copy(shotClockTotal = sec, shotClockRemaining = sec)
    }

    fun dungDongHoLuotCo() {
        _state.value = s.copy(shotClockRunning = false)
    }

    fun chayLaiDongHoLuotCo() {
        _state.value = s.copy(shotClockRunning = true, shotClockRemaining = s.shotClockTotal)
    }

    /** Đang khởi động: đồng hồ lượt cơ đứng. */
    fun choKhoiDong(on: Boolean) {
        khoiDong = on
    }

    private fun chayDongHo() {
        viewModelScope.launch {
            while (!closed) {
                delay(1000)
                moiGiay()
                // Hàng đợi có thể được SyncWorker gửi thay bàn chấm: băng mất mạng theo số còn chờ.
                if (s.pending > 0) repo.pendingCount().let { if (it < s.pending) _state.value = s.copy(connected = true, pending = it) }
            }
        }
    }

    /** Một giây trôi: thời gian trận và đồng hồ lượt cơ (về 0 thì báo HẾT GIỜ, không âm). */
    fun moiGiay() {
        val st = s
        if (st.loading || st.awaitingStart || st.winnerSlot != 0 || st.paused || st.viewerMode) return
        var x = st.copy(elapsedSec = st.elapsedSec + 1)
        if (st.shotClockTotal > 0 && st.shotClockRunning && !khoiDong && st.shotClockRemaining > 0) {
            x = x.copy(shotClockRemaining = st.shotClockRemaining - 1)
            if (x.shotClockRemaining == 0) x = x.copy(notice = I18n.s.scExpired, noticeAt = System.currentTimeMillis())
        }
        _state.value = x
    }

    // ── Highlight / tranh chấp ──
    fun addManualHighlight() =
        danhDau("manual", String.format(I18n.s.hlManualFmt, "${s.pts1}-${s.pts2}"), atMs = gioMayChu())

    fun markDisputeAt(atMs: Long) = danhDau("dispute", I18n.s.hlDispute, atMs = atMs)

    /**
     * Highlight của trận (giây trước/sau theo [HighlightTriggers]); đánh dấu tay (`atMs`) kèm mốc trên
     * phiên đang ghi hình và thông báo.
     */
    private fun danhDau(trigger: String, nhan: String, slot: Int = s.activeSlot, atMs: Long? = null) {
        val st = s
        // Giây kể từ START trên giờ máy chủ (như syncClips đọc), kể cả lúc tạm dừng; chưa START thì 0.
        val atSec = if (st.matchStartMs <= 0) 0
            else (((atMs ?: gioMayChu()) - st.matchStartMs) / 1000).toInt().coerceAtLeast(0)
        val cfg = HighlightTriggers.cfg(trigger)
        val h = HighlightClip(
            UUID.randomUUID().toString(), st.matchId, atSec, cfg.pre, cfg.post, trigger, nhan, ten(slot),
            st.pts1, st.pts2, st.innings, System.currentTimeMillis(),
        )
        luuHighlights(st.highlights + h)
        if (atMs == null) return
        LocalRecorder.markAt(getApplication(), trigger, nhan, atMs)
        toastNotice(String.format(I18n.s.tMarkFmt, nhan))
    }

    /** Bỏ một pha khỏi danh sách highlight của trận. */
    fun deleteClip(c: HighlightClip) = luuHighlights(s.highlights - c)

    /** Danh sách highlight mới: vào trạng thái, lưu trên máy, gửi máy chủ (trận giải, trọng tài). */
    private fun luuHighlights(list: List<HighlightClip>) {
        val st = s
        _state.value = st.copy(highlights = list)
        HighlightStore.save(getApplication(), st.matchId, list)
        LocalRecorder.syncClips(getApplication(), st.matchStartMs, list)
        if (!st.localMode && !st.viewerMode) viewModelScope.launch(Dispatchers.IO) {
            runCatching { repo.syncHighlights(st.matchId, list) }
        }
    }

    // ── Ghi hình camera bàn (LocalRecorder) ──
    fun startRecording(budgetMb: Int, lowQuality: Boolean) {
        val st = s
        LocalRecorder.start(getApplication(), st.cameraUrl, st.matchId, "${st.p1Name} · ${st.p2Name}", st.p1Name, st.p2Name,
            repo.serverSkewMs, budgetMb, lowQuality)
        LocalRecorder.syncClips(getApplication(), st.matchStartMs, st.highlights)
    }

    fun stopRecording() = LocalRecorder.stop(getApplication())

    /** Rời xem lại: ghi mốc "review_keep" vào phiên đang quay. */
    fun exitReview() = LocalRecorder.mark(getApplication(), "review_keep", I18n.s.rvResume)

    fun setCameraUrl(url: String) {
        _state.value = s.copy(cameraUrl = url.trim())
    }

    /** Đổi tên VĐV ở `slot`; trận giải gửi tên mới lên server. */
    fun renamePlayer(slot: Int, name: String) {
        val st = s
        val n = name.trim()
        _state.value = if (slot == 1) st.copy(p1Name = n) else st.copy(p2Name = n)
        if (!st.localMode && !st.viewerMode) viewModelScope.launch(Dispatchers.IO) { runCatching { repo.rename(st.matchId, slot, n) } }
    }

    /** Gửi camera của bàn lên server (trận giải). */
    fun pushTableCamera(url: String) {
        val st = s
        if (!st.localMode && !st.viewerMode) viewModelScope.launch(Dispatchers.IO) {
            runCatching { repo.pushTableCamera(st.matchId, repo.pin.orEmpty(), url) }
        }
    }

    fun setCameraAudio(on: Boolean) {
        _state.value = s.copy(cameraAudioOn = on)
    }

    /** Gọi SLOP (10 bi): bi vào không đúng lời gọi → hết lượt. */
    fun slopCall() = switchTurn()

    // ── Pool rack ──
    /** Chạm bi: ghi bi vào người đang đánh (chạm lại = bỏ). Bi quyết định → thắng ván, chờ xếp lại. */
    fun tapBall(ball: Int) {
        if (!coTheCham() || s.rackPendingRerack) return
        val slot = s.activeSlot
        if (ball in s.rackPotted) return doi { it.copy(rackPotted = it.rackPotted - ball) }
        doi { it.copy(rackPotted = it.rackPotted + (ball to slot)) }
        if (ball != s.rackMoneyBall()) return
        // Pool 15 bi: bi 8 chỉ thắng khi đã hết nhóm bi của mình, không thì đối thủ thắng ván.
        thangVan(if (s.rackBallCount() == 15 && !s.rackGroupCleared(slot)) 3 - slot else slot)
    }

    /** `slot` thắng ván: +1 điểm, sang số ván mới, chờ xếp bi. */
    private fun thangVan(slot: Int) {
        _state.value = (if (slot == 1) s.copy(pts1 = s.pts1 + 1) else s.copy(pts2 = s.pts2 + 1))
            .copy(rackPendingRerack = true, rackNo = s.rackNo + 1)
        gui("rack_win", slot, 1)
    }

    fun openChooseGroup() {
        if (!coTheCham()) return
        _state.value = s.copy(rackDialogKind = "group", rackDialogSlot = s.activeSlot)
    }

    /** Người ở `slot` nhận nhóm `nhom` ("solid"/"stripe"), đối thủ nhận nhóm kia. */
    fun chooseGroup(slot: Int, nhom: String) {
        val khac = if (nhom == "solid") "stripe" else "solid"
        doi { it.copy(rackGroups = mapOf(slot to nhom, 3 - slot to khac), rackDialogKind = null) }
    }

    fun closeRackDialog() {
        _state.value = s.copy(rackDialogKind = null)
    }

    /** Xếp bi ván mới: xoá bi đã ăn, nhóm và lỗi của ván trước. */
    fun confirmRerack() {
        if (!s.rackPendingRerack) return
        doi {
            it.copy(rackPotted = emptyMap(), rackGroups = emptyMap(),
                rackFoul1 = 0, rackFoul2 = 0, rackPendingRerack = false, currentRun = 0)
        }
    }

    /** Rời bàn chấm: dừng hỏi server và đồng hồ (ghi hình dừng ở LocalRecorderDisposable); sự kiện còn trong hàng vẫn được ghi và gửi. */
    fun close() {
        closed = true
        outbox.close()
    }

    private companion object {
        const val POLL_MS = 3000L
    }
}
