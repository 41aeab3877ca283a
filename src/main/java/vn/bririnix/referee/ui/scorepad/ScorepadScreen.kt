/*
 * Builds the one-on-one scoring screen and the dialogs and helpers it draws. ScorepadScreen gets
 * its own ScorepadViewModel, opens either a local club match or a server match, and reads
 * everything it shows from that model's one state value. Around that state it keeps screen-local
 * state for the warm-up, camera, recording, review, disk warnings and dialogs, and passes those
 * holders to effect helpers and overlays that read and write them. The layout is a Box: a column
 * of top bar, banners, warm-up strip, player panels with the camera between them, rack balls and
 * pad rows, followed by overlays whose drawing order decides which covers which.
 */
package vn.bririnix.referee.ui.scorepad

import android.app.Application
import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import vn.bririnix.referee.data.SyncSignals
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.ReadScore
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.ui.camera.CameraPipOverlay
import vn.bririnix.referee.ui.camera.CameraPipState
import vn.bririnix.referee.ui.camera.MatchQrOverlay
import vn.bririnix.referee.ui.camera.PipLayout
import vn.bririnix.referee.ui.camera.go2rtcRtspFrom
import vn.bririnix.referee.ui.camera.rememberCameraPipState
import vn.bririnix.referee.ui.replay.ClipDownloadDialog
import vn.bririnix.referee.ui.replay.ClipDownloadMenu
import vn.bririnix.referee.ui.replay.ReplayScreen
import vn.bririnix.referee.ui.setup.CameraWizard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.theme.CLASSIC_LIGHT

/**
 * Light-theme colour aliases shared across the module, so the pad, its dialogs and the review pane
 * use one palette.
 */
internal val CARD = CLASSIC_LIGHT.card
internal val CHIP = CLASSIC_LIGHT.scoreStrong
internal val GREEN = CLASSIC_LIGHT.green
internal val SCORE_TEXT = CLASSIC_LIGHT.scoreText
internal val SLATE = CLASSIC_LIGHT.slate
internal val SUBTLE = CLASSIC_LIGHT.subtle
internal val P1_ACCENT = CLASSIC_LIGHT.p1Accent
internal val P2_ACCENT = CLASSIC_LIGHT.p2Accent

/** Điểm trung bình mỗi lượt, 3 số lẻ ("0.000" khi chưa có lượt). */
fun avg(pts: Int, innings: Int): String =
    if (innings > 0) "%.3f".format(Locale.US, pts.toDouble() / innings) else "0.000"

/**
 * Bàn chấm 1 vs 1. Trận giải: `matchId`/`pin`/`tournamentId` (`viewer` = chỉ theo dõi);
 * trận CLB: `local` là cấu hình trận, không có server. `onExit` về màn thiết lập.
 */
@Composable
fun ScorepadScreen(
    matchId: String,
    pin: String,
    tournamentId: String,
    cameraUrl: String,
    viewer: Boolean,
    onExit: () -> Unit,
    local: LocalMatchStore.Snap? = null,
    label: String = "",
) {
    val ctx = LocalContext.current
    // A random key remembered for this composition gives each screen instance its own view model
    // entry instead of the default-keyed one.
    val key = remember { "pad-" + UUID.randomUUID() }
    val vm = viewModel(key = key) { ScorepadViewModel(ctx.applicationContext as Application) }
    // `s` is the State holder and `st` its value for this composition. Helpers that run later are
    // given `s`, so they read the current value rather than a captured one.
    val s = vm.state
    val st = s.value
    // On entry it opens the local or server match and loads the pad-button, remote-key and
    // read-score settings. On leave it closes the view model and disposes the recorder through
    // LocalRecorderDisposable.
    DisposableEffect(vm) {
        if (local != null) vm.openLocal(local, label, cameraUrl) else vm.open(matchId, pin, tournamentId, cameraUrl, viewer)
        PadButtons.load(ctx)
        RemoteKeys.load(ctx)
        ReadScore.load(ctx)
        onDispose { vm.close(); LocalRecorderDisposable(ctx).dispose() }
    }
    LaunchedEffect(vm) { snapshotFlow { vm.state.value }.collect(LiveSnapshotCollector) }
    // Each launch gets a fresh Ref.ObjectRef, which the collector can use to carry a value from
    // one emission to the next.
    LaunchedEffect(vm) { snapshotFlow { vm.state.value }.collect(AutoSaveLocalCollector(Ref.ObjectRef(), vm)) }

    // Khởi động: lượt 1, 2 (mỗi người `wuPhut` phút); 3 = đã xong.
    val wuPhut = remember { if (local != null) Prefs.load(ctx).clubWarmupMin else 0 }
    // wuLuot is 0 before warm-up, 1 or 2 for a player's turn, and 3 when done. wuHetLuc is the
    // deadline on the elapsedRealtime clock, with 0 meaning no timer. wuConLai is the whole
    // seconds left, shown as m:ss.
    val wuLuot = remember { mutableStateOf(0) }
    val wuHetLuc = remember { mutableStateOf(0L) }
    val wuConLai = remember { mutableStateOf(0) }
    // Derived states let the warm-up effect read pause and names without restarting on every state
    // change.
    val dangTamDung = remember(vm) { derived(vm) { it.paused } }
    val tenHai = remember(vm) { derived(vm) { (it.p1Name to it.p2Name) } }
    // Sets the turn and a deadline on the monotonic clock, so changes to the wall clock do not
    // shift it. Example: wuPhut=5 gives a deadline of now+300000 ms and 300 s remaining.
    val batDauKhoiDong: (Int) -> Unit = { luot ->
        wuLuot.value = luot
        wuHetLuc.value = SystemClock.elapsedRealtime() + wuPhut * 60_000L
        wuConLai.value = wuPhut * 60
    }
    // Setting 3 ends both turns, and clearing the deadline flips the timer effect's second key,
    // which restarts it.
    val ketThucKhoiDong = { wuLuot.value = 3; wuHetLuc.value = 0L }
    val coKhoiDong = wuLuot.value in 1..2
    val daChoKhoiDong = remember { mutableStateOf(false) }
    // True only while both players have no points and no turns.
    val chuaAiDanh = st.pts1 + st.pts2 + st.turns1 + st.turns2 == 0
    // Restarts on each turn change and when a deadline is set or cleared, not on every tick.
    LaunchedEffect(wuLuot.value, wuHetLuc.value > 0L) {
        wuTimerEffect(vm, batDauKhoiDong, ketThucKhoiDong, wuLuot, wuHetLuc, dangTamDung, wuConLai, tenHai)
    }
    LaunchedEffect(chuaAiDanh) { wuFinishEffect(chuaAiDanh, ketThucKhoiDong, wuLuot) }
    // Keyed on whether a warm-up turn is running; st.winnerSlot is read once at launch. The sync
    // helper runs before the stop helper.
    LaunchedEffect(coKhoiDong) {
        shotClockSyncEffect(vm, coKhoiDong, st.winnerSlot != 0, daChoKhoiDong)
        shotClockStopEffect(coKhoiDong, vm, s)
    }

    val noticeShown = remember { mutableStateOf(false) }
    // Keyed on noticeAt, so each new notice restarts the auto-hide.
    LaunchedEffect(st.noticeAt) { NoticeAutoHide(s, noticeShown) }
    val showComplete = remember { mutableStateOf(false) }
    val confirmExit = remember { mutableStateOf(false) }
    val showReplay = remember { mutableStateOf(false) }
    val showClips = remember { mutableStateOf(false) }
    val showQr = remember { mutableStateOf(false) }
    // Null means no review is open; otherwise it holds the time being reviewed.
    val reviewAt = remember { mutableStateOf<Long?>(null) }
    DisposableEffect(vm) { ReviewExitDisposable(vm, reviewAt) }
    val longMatchAsked = remember { mutableStateOf(false) }
    val showLongMatch = remember { mutableStateOf(false) }
    // The key turns true once the match reaches 10_800 s, which is three hours, relaunching the
    // watch at that moment.
    LaunchedEffect(st.elapsedSec >= 10_800) { longMatchWatch(s, longMatchAsked, showLongMatch) }
    val pinThuHoi by SyncSignals.authRevoked.collectAsState()
    val focus = remember { FocusRequester() }
    // Focus is requested once, so remote key events reach onPreviewKeyEvent on the root Box.
    LaunchedEffect(Unit) { requestFocusEffect(focus) }

    // ── Camera bàn, ghi hình, xem lại, tải clip ──
    val pip = rememberCameraPipState()
    // Incremented by CameraPipOverlay's reload callback and by the settings overlay, and passed to
    // CameraContent.
    val camKey = remember { mutableIntStateOf(0) }
    // A negative stored delay is treated as 0.
    val localDelay = remember { mutableIntStateOf(Prefs.load(ctx).cameraDelaySec.coerceAtLeast(0)) }
    val rec = LocalRecorder.status.collectAsState()
    val recSec = remember { mutableIntStateOf(0) }
    val hasCam = st.cameraUrl.isNotBlank() && st.cameraUrl != "rtsp://"
    val canRecord = LocalRecorder.mp4UrlFrom(st.cameraUrl) != null
    // The delay only applies when the stream can be recorded; otherwise the live view is shown
    // without delay.
    val effDelay = if (canRecord) localDelay.intValue else 0
    val reviewFull = remember { mutableStateOf(false) }
    val reviewAnchor = remember { mutableLongStateOf(0L) }
    val reviewEdge = remember { mutableLongStateOf(0L) }
    val cutTarget = remember { mutableStateOf<Pair<String, Long>?>(null) }
    val savedZoom = remember { mutableFloatStateOf(1f) }
    val camDungTrangWeb = remember { mutableStateOf(false) }
    // -1 until the picture watcher reports; each change relaunches the RTSP fallback effect.
    val camMatHinhGiay = remember { mutableLongStateOf(-1L) }
    val camDoiDuongLuc = remember { mutableLongStateOf(0L) }
    val camFallbackUrl = remember { mutableStateOf<String?>(null) }
    val showSettings = remember { mutableStateOf(false) }
    val showWizard = remember { mutableStateOf(false) }
    val camPlaceholderHidden = remember { mutableStateOf(false) }
    // Once a fallback URL is set it wins over the configured URL, for both the viewer and its RTSP
    // form.
    val effCamUrl = camFallbackUrl.value ?: st.cameraUrl
    val camRtspUrl = go2rtcRtspFrom(effCamUrl)
    // Produces a composable that takes a Modifier. It is placed inline between the panels and also
    // inside CameraPipOverlay, sharing the same review, recording and fallback holders.
    val camera = CameraContent(effDelay, camKey, vm, pip, camRtspUrl, effCamUrl, rec, canRecord, ctx, reviewAt, reviewFull,
        reviewAnchor, reviewEdge, cutTarget, savedZoom, showClips, camDungTrangWeb, s, camMatHinhGiay, camFallbackUrl,
        recSec, localDelay, showSettings)
    // Keyed on the configured URL, so a new camera starts a new fallback check.
    LaunchedEffect(st.cameraUrl) { startCameraFallbackCheck(camFallbackUrl, s, ctx) }
    LaunchedEffect(hasCam) { if (hasCam) watchCameraPicture(camMatHinhGiay) }
    LaunchedEffect(camMatHinhGiay.longValue) {
        cameraRtspFallback(camRtspUrl, effDelay, camMatHinhGiay, reviewAt, camDoiDuongLuc, camDungTrangWeb)
    }
    RecordingTimer(rec, recSec)
    // Tự ghi khi trận đã nạp; bật tự ghi trong cấu hình trận rồi lưu cũng bắt đầu ghi.
    val recAuto = remember(showSettings.value) { Prefs.load(ctx).recAuto }
    // Nothing starts while the match is still loading; any change to awaiting-start, recordability
    // or the auto-record setting tries again.
    LaunchedEffect(st.awaitingStart, st.loading, canRecord, recAuto) { if (!st.loading) autoStartRecording(ctx, effDelay, canRecord, vm, s, rec) }
    val recSession = remember { mutableStateOf<RecSession?>(null) }
    LaunchedEffect(rec.value.recording) { watchRecSession(ctx, recSession) }
    // A change of recording session, including the session ending, lets the helper close a review
    // that depended on it.
    LaunchedEffect(rec.value.sessionId) { closeReviewIfDone(rec, reviewAt, pip, vm, reviewFull, savedZoom) }
    val lowDiskFree = remember { mutableLongStateOf(-1L) }
    val lowDiskDone = remember { mutableStateOf(false) }
    val pausedByDisk = remember { mutableStateOf(false) }
    // Relaunched when recording starts or stops and when the low-disk warning is settled.
    LaunchedEffect(rec.value.recording, lowDiskDone.value) {
        recordingDiskWatch(ctx, vm, rec, lowDiskDone, lowDiskFree, s, pausedByDisk)
    }
    // Opening or closing the clip library rechecks disk space, since deleting clips there can free
    // room.
    LaunchedEffect(showClips.value) { recordingDiskRecheck(ctx, showClips, pausedByDisk, vm, lowDiskFree, lowDiskDone, s) }
    val showDownload = remember { mutableStateOf(false) }
    val dlBusy = remember { mutableStateOf(false) }
    val dlLink = remember { mutableStateOf<ClipShare.Link?>(null) }
    val scope = rememberCoroutineScope()
    // Present only while a recorded session is known. Example: recSec=125 shows "2:05" followed by
    // the session's formatted size.
    val recChip = recSession.value?.let { "● REC %d:%02d · %s".format(recSec.intValue / 60, recSec.intValue % 60, RecStore.fmtBytes(it.bytes)) }

    Box(
        Modifier.fillMaxSize().background(CLASSIC_LIGHT.bg)
            .onPreviewKeyEvent { if (st.viewerMode) false else RemoteKeyHandler(vm, reviewAt, s)(it) }
            .focusRequester(focus).focusable(),
    ) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            TopBar(st, vm, { confirmExit.value = true }, recChip, { showReplay.value = true }, { showQr.value = true }) { showDownload.value = true }
            if (st.viewerMode) Banner(I18n.s.bannerViewer, Color(0xFF1E3A8A))
            // The revoked-PIN banner takes precedence over the network banner, and neither shows
            // in viewer or local mode. The network text is "slow" when connected with pending
            // sends and "offline" otherwise, with the pending count added when it is above zero.
            if (pinThuHoi && !st.viewerMode && !st.localMode) Banner(I18n.s.bannerPinRevoked, Color(0xFFDC2626))
            else if (!st.viewerMode && !st.localMode && !st.loading && (!st.connected || st.pending > 0)) Banner(
                (if (st.connected) I18n.s.bannerSlowNet else I18n.s.bannerOffline) +
                    if (st.pending > 0) I18n.s.bannerPendingFmt.format(st.pending) else "", Color(0xFFB45309),
            )
            // Falls back to the pause-off button text when the paused banner text is blank.
            if (st.paused) Banner(I18n.s.bannerPaused.ifBlank { I18n.s.btnPauseOff }, Color(0xFFB45309))
            if (RemoteKeys.locked) Banner(I18n.s.raLockedBannerFmt.format(RemoteKeys.keyLabel(RemoteKeys.LOCK)), SLATE)
            // Shown only during warm-up turns 1 and 2; the name and countdown follow the current
            // turn. "Next" appears only on turn 1 and moves to turn 2 with a fresh deadline.
            if (coKhoiDong) BoxWithConstraints(Modifier.fillMaxWidth()) {
                val ten = if (wuLuot.value == 1) tenHai.value.first else tenHai.value.second
                val mmss = "%d:%02d".format(wuConLai.value / 60, wuConLai.value % 60)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (wuLuot.value == 1) PadBtn(I18n.s.wuNext, Color(0xFFB45309)) { batDauKhoiDong(2) }
                    PadBtn(I18n.s.wuEnd, SLATE, ketThucKhoiDong)
                    BoxWithConstraints(Modifier.weight(1f)) {
                        DongKhoiDongNoiDung(this, wuHetLuc.value, wuPhut * 60_000L,
                            String.format(I18n.s.wuRunningFmt, ten, mmss), Color(0xFFB45309), 22.sp)
                    }
                }
            } else if (wuPhut > 0 && wuLuot.value == 0 && chuaAiDanh && !st.awaitingStart && !st.viewerMode) {
                // Offered only when warm-up minutes are set, warm-up has not begun, nobody has
                // scored or played a turn, the match is not waiting to start, and this is not
                // viewer mode.
                PadBtn(I18n.s.wuStart, Color(0xFFB45309)) { batDauKhoiDong(1) }
            }
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Swapping sides only changes the order the two panels are drawn in; slots keep
                // their players.
                val thuTu = if (vm.sidesSwapped) listOf(2, 1) else listOf(1, 2)
                // Before the second panel (i == 1) it inserts either the inline camera or the
                // no-camera card, so that content sits between the players.
                thuTu.forEachIndexed { i, slot ->
                    if (i == 1 && hasCam && pip.layout == PipLayout.Inline && !pip.fullscreen)
                        camera(Modifier.weight(1.2f).fillMaxHeight().clip(RoundedCornerShape(20.dp)))
                    else if (i == 1 && !hasCam && !camPlaceholderHidden.value && !st.viewerMode)
                        noCameraCardContent(Modifier.weight(0.5f).fillMaxHeight(), showWizard, camPlaceholderHidden)
                    PlayerPanel(slot, st, vm, Modifier.weight(1f).fillMaxHeight())
                }
            }
            // Drawn only for rack games that use balls. Taps are allowed only for the scorer while
            // no winner is set; the third argument is true when all 15 balls are counted.
            if (st.isRack && st.rackHasBalls) BoxWithConstraints(Modifier.fillMaxWidth()) {
                RackBallRowContent(st, false, st.rackBallCount() == 15, 800, !st.viewerMode && st.winnerSlot == 0,
                    vm, LocalHapticFeedback.current)(this)
            }
            // Hidden for viewers and once a winner is set, so the score can no longer change from
            // the pad.
            if (!st.viewerMode && st.winnerSlot == 0) PadRows(st, vm, showComplete)
        }
        // Sits below the top bar area. NoticeAutoHide clears noticeShown after st.noticeAt
        // changes.
        if (noticeShown.value && st.notice != null) Text(
            st.notice, Modifier.align(Alignment.TopCenter).padding(top = 90.dp).clip(RoundedCornerShape(14.dp))
                .background(Color(0xE60F172A)).padding(horizontal = 22.dp, vertical = 10.dp),
            color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
        )
        if (st.rackDialogKind != null) RackOverlayContent(s, vm)
        if (hasCam) CameraPipOverlay(pip, { camera(it) }, { showSettings.value = true }, { camKey.intValue++ })
        val rvAt = reviewAt.value
        // Full-screen review needs a review time, the full flag and a live recording session;
        // losing the session hides it.
        if (rvAt != null && reviewFull.value && rec.value.sessionId != null)
            PadOverlayReview(rvAt, vm, pip, rec, reviewAnchor, reviewEdge, reviewFull, reviewAt, cutTarget, savedZoom, showClips)
        // A pending cut target opens the clip cutter for that session and time.
        cutTarget.value?.let { (sess, at) -> PadOverlayClipCut(sess, at, cutTarget) }
        if (showClips.value) PadOverlayClipLibrary(s, showClips)
        // Shown while a free-space value is set and not yet handled. onDismissRequest does
        // nothing, so only the dialog's buttons can close it.
        if (lowDiskFree.longValue >= 0 && !lowDiskDone.value) AlertDialog(
            onDismissRequest = {},
            confirmButton = { PadOverlayDisks(vm, s, lowDiskFree, showClips, lowDiskDone, pausedByDisk) },
            title = { Text(I18n.s.lowDiskTitle) },
            text = { Text(String.format(I18n.s.lowDiskMsgFmt, RecStore.fmtBytes(lowDiskFree.longValue)) + "\n" + I18n.s.lowDiskPaused) },
        )
        val sid = rec.value.sessionId
        // Actions that need a session do nothing without one. They mark busy before starting work
        // on Dispatchers.IO, and the workers get the holders they need to post the link and close
        // the menu. The cut action targets the delayed time the camera view is showing.
        if (showDownload.value) ClipDownloadMenu(
            dlBusy.value, sid != null,
            { if (sid != null) { dlBusy.value = true; scope.launch(Dispatchers.IO) { quickDownload30s(vm, ctx, sid, rec, recSec, dlBusy, dlLink, showDownload) } } },
            { if (sid != null) { dlBusy.value = true; scope.launch(Dispatchers.IO) { downloadHighlight(vm, ctx, sid, dlBusy, dlLink, showDownload, rec) } } },
            { showDownload.value = false; if (sid != null) cutTarget.value = sid to recNowServerMs(rec, recSec, effDelay) },
            { showDownload.value = false; showClips.value = true },
            { showDownload.value = false },
        )
        // Shows the shared link once one is produced; closing clears it.
        dlLink.value?.let { ClipDownloadDialog(it.url, it.token) { dlLink.value = null } }
        if (showSettings.value)
            SettingsOverlayContent(vm, s, ctx, onExit, hasCam, pip, canRecord, effDelay, showSettings, showClips, localDelay, camKey, showDownload)
        // The wizard's URL goes to both the view model and Prefs, so it is kept for the next
        // match.
        if (showWizard.value) CameraWizard({ vm.setCameraUrl(it); Prefs.saveCameraUrl(ctx, it); showWizard.value = false }, { showWizard.value = false }, st.cameraUrl)
        // Covers the whole pad while loading. After a failed poll it switches to the no-connection
        // text and hint, and always offers a way back to setup.
        if (st.loading) Column(
            Modifier.matchParentSize().background(Color(0xF20F172A)),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        ) {
            Text(if (st.pollFails > 0) I18n.s.noConnTitle else I18n.s.loadingMatch, color = Color.White, fontSize = 26.sp)
            if (st.pollFails > 0) Text(I18n.s.noConnHint, color = Color(0xFF94A3B8), fontSize = 16.sp, textAlign = TextAlign.Center)
            PadBtn(I18n.s.btnBackSetup, SLATE, onExit)
        }
        // Later overlays here draw over earlier ones: the start cover, the completed screen, QR,
        // replay, the finish dialog and then the exit confirmation.
        if (st.awaitingStart && !st.loading) StartMatchOverlay(vm, onExit, s)
        if (st.winnerSlot != 0) CompletedOverlayContent(onExit, s, showReplay, showClips, vm)
        if (showQr.value) MatchQrOverlay("https://club-scores.example/scoreboard/${st.matchId}") { showQr.value = false }
        if (showReplay.value) ReplayScreen(st.matchId, rec.value.sessionId, -1L) { showReplay.value = false }
        if (showComplete.value) CompleteDialogOverlay(vm, s, showComplete)
        if (confirmExit.value) ScorepadExitOverlay(onExit, confirmExit)()
        // The limit counts as reached when both players have played it. Example: limit 30 with
        // turns 30 and 29 is not yet reached.
        val duLuot = st.inningsLimit > 0 && minOf(st.turns1, st.turns2) >= st.inningsLimit
        // Stays up until acknowledged. Finishing also opens the winner dialog, while continuing
        // only acknowledges.
        if (duLuot && !st.inningsLimitAck && st.winnerSlot == 0 && !st.viewerMode) AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton({ showComplete.value = true; vm.ackInningsLimit() }) { Text(I18n.s.btnFinishMatch) } },
            dismissButton = { TextButton({ vm.ackInningsLimit() }) { Text(I18n.s.btnInnLimitContinue) } },
            title = { Text(String.format(I18n.s.innLimitHitFmt, st.inningsLimit)) },
        )
        // Can be dismissed from outside, unlike the innings dialog; ending here opens the winner
        // dialog.
        if (showLongMatch.value && st.winnerSlot == 0 && !st.viewerMode) AlertDialog(
            onDismissRequest = { showLongMatch.value = false },
            confirmButton = {
                TextButton({ showLongMatch.value = false; showComplete.value = true }) { Text(I18n.s.longMatchEnd) }
            },
            dismissButton = { LongMatchKeepText(showLongMatch) },
            title = { Text(I18n.s.longMatchTitle) },
            text = { Text(I18n.s.longMatchMsg) },
        )
    }
}

/** State chỉ đọc một phần của trạng thái bàn chấm. */
private fun <T> derived(vm: ScorepadViewModel, f: (ScorepadState) -> T) =
    androidx.compose.runtime.derivedStateOf { f(vm.state.value) }

@Composable
private fun Banner(text: String, bg: Color) = Text(
    text, Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(bg).padding(8.dp),
    color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
)

/** Thanh trên; hết chỗ thì các nút xuống dòng. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TopBar(
    st: ScorepadState, vm: ScorepadViewModel, onExit: () -> Unit, recChip: String?, onReplay: () -> Unit, onQr: () -> Unit,
    onDownload: () -> Unit,
) = FlowRow(
    Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
) {
    // Centres each item on the row, since FlowRow items can differ in height.
    val giua = Modifier.align(Alignment.CenterVertically)
    if (PadButtons.show(PadButtons.EXIT)) PadBtn(I18n.s.btnChangeMatch, SLATE, onClick = onExit)
    // weight(1f) lets the tournament name take what width is left in its row.
    Text(st.tournamentName, giua.weight(1f), color = SLATE, fontSize = 16.sp, maxLines = 1)
    // Empty when there is no target, so the formats get an empty tail.
    val mucTieu = if (st.targetPoints > 0) String.format(I18n.s.targetFmt, st.targetPoints) else ""
    // Rack games show the rack number, with the target appended only when set; other games show
    // innings, with the limit when one is set.
    Text(
        if (st.isRack) String.format(I18n.s.rackVanFmt, st.rackNo) + if (mucTieu.isEmpty()) "" else " · $mucTieu"
        else if (st.inningsLimit > 0) String.format(I18n.s.innLimitFmt, st.innings, st.inningsLimit, mucTieu)
        else String.format(I18n.s.innFmt, st.innings, mucTieu),
        giua, color = SLATE, fontSize = 18.sp, fontWeight = FontWeight.Bold,
    )
    // Hours and minutes of the match. Example: 3725 s shows "1:02".
    Text("%d:%02d".format(st.elapsedSec / 3600, st.elapsedSec / 60 % 60), giua, color = SUBTLE, fontSize = 18.sp)
    // Shown only when a shot clock is set. At 0 it reads "expired" unless the match has not
    // started, and it turns red at 10 s or less.
    if (st.shotClockTotal > 0) Text(
        if (st.shotClockRemaining == 0 && !st.awaitingStart) I18n.s.scExpired else "⏱ ${st.shotClockRemaining}",
        giua, color = if (st.shotClockRemaining <= 10) Color(0xFFDC2626) else SCORE_TEXT,
        fontSize = 26.sp, fontWeight = FontWeight.Black,
    )
    if (recChip != null && PadButtons.show(PadButtons.REC)) Text(recChip, giua, color = Color(0xFFDC2626), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    if (st.matchId.isNotBlank() && PadButtons.show(PadButtons.QR)) PadBtn(I18n.s.padBtnQr, SLATE, onQr)
    if (PadButtons.show(PadButtons.REPLAY)) PadBtn(I18n.s.padBtnReplay, SLATE, onReplay)
    if (PadButtons.show(PadButtons.DOWNLOAD)) PadBtn(I18n.s.dlTitle, Color(0xFF15803D), onDownload)
    val ctx = LocalContext.current
    // The icon and colour follow ReadScore.isOn; toggling writes through the context.
    if (PadButtons.show(PadButtons.READ_SCORE)) PadBtn(if (ReadScore.isOn) "🔊" else "🔇", if (ReadScore.isOn) Color(0xFF15803D) else SLATE) { ReadScore.toggle(ctx) }
    // Hidden for viewers and after a winner is set.
    if (!st.viewerMode && st.winnerSlot == 0 && PadButtons.show(PadButtons.PAUSE))
        PadBtn(if (st.paused) I18n.s.btnPauseOff else I18n.s.btnPauseOn, SLATE) { vm.togglePause() }
}

@Composable
private fun PlayerPanel(slot: Int, st: ScorepadState, vm: ScorepadViewModel, modifier: Modifier) {
    val one = slot == 1
    // No panel is highlighted once the match has a winner.
    val active = st.activeSlot == slot && st.winnerSlot == 0
    val accent = if (one) P1_ACCENT else P2_ACCENT
    val pts = if (one) st.pts1 else st.pts2
    val pop = remember { Animatable(1f) }
    // Each change of points jumps the scale to 1.12 and animates it back to 1; it also runs once
    // on first composition.
    LaunchedEffect(pts) { pop.snapTo(1.12f); pop.animateTo(1f) }
    // The inactive player shows a run of 0. Viewers see the run the server sends for each player,
    // while the scorer sees the local current run.
    val run = if (st.activeSlot != slot) 0 else if (st.viewerMode) (if (one) st.runSv1 else st.runSv2) else st.currentRun
    val hr = if (one) st.hr1 else st.hr2
    val hr2 = if (one) st.hr2_1 else st.hr2_2
    // Tapping the active player's score adds one point; tapping the other panel makes that player
    // active instead. Potted balls are those whose value in rackPotted equals this slot.
    val content = PlayerPanelContent(
        pts = pts, active = active, chipBg = accent, chipTxt = Color.White,
        onScoreTap = { if (st.activeSlot == slot) vm.scorePoint(1) else vm.setActive(slot) },
        run = run, isCarom = st.isCarom, innings = CaromStats.gaInnings(if (one) st.turns1 else st.turns2, run),
        statColor = SLATE, hr = CaromStats.hrHienThi(hr, run), hr2 = CaromStats.hr2HienThi(hr, hr2, run),
        subColor = SUBTLE, rack = st.isRack, pottedBalls = st.rackPotted.filterValues { it == slot }.keys.toList(),
        biDaAn = st.rackHasBalls, group = st.rackGroups[slot], foulLimit = st.rackFoulLimit,
        fouls = if (one) st.rackFoul1 else st.rackFoul2, duoBg = null, nutDuoi = null,
        name = if (one) st.p1Name else st.p2Name, nameColor = SCORE_TEXT,
        timeouts = st.timeoutBySlot[slot] ?: 0, onTimeoutTap = {},
        ganDay = if (one) st.ganDay1 else st.ganDay2, xinGioMax = st.extensionsMax, pop = pop, scoreColor = accent,
        xinGioDaDung = if (one) st.extUsed1 else st.extUsed2,
        onXinGioTraLai = { vm.traLaiXinGio(slot) }, onXinGio = { vm.xinThoiGian(slot) },
    )
    // The active panel gets a 4 dp accent border; the others get 1 dp in the chip colour.
    BoxWithConstraints(
        modifier.clip(RoundedCornerShape(20.dp)).background(CARD)
            .border(if (active) 4.dp else 1.dp, if (active) accent else CHIP, RoundedCornerShape(20.dp))
            .padding(12.dp),
    ) { with(content) { invoke() } }
}

/** Hàng cộng/trừ nhanh và hàng thao tác của trọng tài. */
@Composable
private fun PadRows(st: ScorepadState, vm: ScorepadViewModel, showComplete: androidx.compose.runtime.MutableState<Boolean>) {
    // Quick keys are the main row followed by the large-value row for this discipline. Positive
    // values are green, and zero or negative values are slate.
    val nhanh = DayCongDiem.hangChinh(st.discipline, st.isRack) + DayCongDiem.hangLon(st.discipline, st.isRack)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
        nhanh.forEach { n ->
            Button({ vm.scorePoint(n) }, colors = ButtonDefaults.buttonColors(if (n > 0) GREEN else SLATE)) {
                ScoreKeyLabel(n, 22.sp)
            }
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
        // Rack games hand the turn over with switchTurn; other games end the inning with endTurn.
        if (st.isRack) PadBtn(I18n.s.rackTurnBtn, P1_ACCENT) { vm.switchTurn() }
        else PadBtn(I18n.s.btnEndTurn, P1_ACCENT) { vm.endTurn() }
        PadBtn(I18n.s.btnFoul, Color(0xFFDC2626)) { vm.foul() }
        PadBtn(I18n.s.btnUndo, SLATE) { vm.undo() }
        // Timeout needs at least one allowed extension and the button not hidden.
        if (st.extensionsMax > 0 && PadButtons.show(PadButtons.TIMEOUT)) PadBtn(I18n.s.btnTimeout, SLATE) { vm.xinThoiGian() }
        if (PadButtons.show(PadButtons.MARK)) PadBtn(I18n.s.btnMark, SLATE) { vm.addManualHighlight() }
        if (PadButtons.show(PadButtons.SWAP_SIDES)) PadBtn(I18n.s.btnSwapSides, SLATE) { vm.swapSides() }
        // Swapping balls is offered only outside rack games.
        if (!st.isRack && PadButtons.show(PadButtons.SWAP_BALLS)) PadBtn(I18n.s.btnSwapBalls, SLATE) { vm.swapBalls() }
        PadBtn(I18n.s.btnFinishMatch, Color(0xFF7C3AED)) { showComplete.value = true }
    }
}

@Composable
private fun PadBtn(text: String, color: Color, onClick: () -> Unit) =
    Button(onClick, colors = ButtonDefaults.buttonColors(color)) { SolidBtnLabel(text) }

/** Hộp chọn người thắng. */
@Composable
internal fun CompleteDialog(p1: String, p2: String, pts1: Int, pts2: Int, onComplete: (Int) -> Unit, onDismiss: () -> Unit) =
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(false) {}, contentAlignment = Alignment.Center) {
        Column(
            Modifier.fillMaxWidth(0.6f).clip(RoundedCornerShape(20.dp)).background(CARD).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(I18n.s.completeTitle, color = SCORE_TEXT, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                listOf(1 to "$p1 ($pts1)", 2 to "$p2 ($pts2)").forEach { (slot, t) ->
                    Button({ onComplete(slot) }, colors = ButtonDefaults.buttonColors(if (slot == 1) P1_ACCENT else P2_ACCENT)) {
                        WinnerChoiceLabel(t)
                    }
                }
            }
            Button(onDismiss, colors = ButtonDefaults.buttonColors(CHIP, SLATE)) { SoftBtnLabel(I18n.s.cancel) }
        }
    }

/** Màn kết quả sau khi trận kết thúc: các pha đã đánh dấu, xem lại trận, clip. */
@Composable
internal fun BoxScope.CompletedOverlay(
    winnerName: String, pts1: Int, pts2: Int, p1Name: String, p2Name: String, st: ScorepadState,
    onReplay: () -> Unit, onExit: () -> Unit, openClips: () -> Unit, highlightRow: @Composable () -> Unit,
) = Column(
    Modifier.matchParentSize().background(Color(0xF20F172A)),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
) {
    Text(I18n.s.completedCaption, color = Color(0xFF94A3B8), fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Text("🏆 $winnerName", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Black)
    Text("$p1Name  $pts1 - $pts2  $p2Name", color = Color.White, fontSize = 26.sp)
    // HR and average lines appear only for carom. Averages divide each player's points by their
    // own turns, giving "0.000" for a player with none.
    if (st.isCarom) Text(
        "HR ${st.hr1} · ${st.hr2}   AVG ${avg(pts1, st.turns1)} · ${avg(pts2, st.turns2)}",
        color = Color(0xFFCBD5E1), fontSize = 18.sp,
    )
    // The highlight row is composed only when the match has marked highlights.
    if (st.highlights.isNotEmpty()) highlightRow()
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        PadBtn(I18n.s.btnWatchReplay, Color(0xFF7C3AED), onReplay)
        PadBtn(I18n.s.padClips, SLATE, openClips)
        PadBtn(I18n.s.btnBackSetup, Color(0xFF2563EB), onExit)
    }
}

/** Nhãn của loại highlight trong danh sách pha đã đánh dấu. */
internal fun trigLabel(trigger: String): String = when (trigger) {
    "high_run" -> I18n.s.trigHighRun
    "match_end" -> I18n.s.trigMatchEnd
    "comeback" -> I18n.s.trigComeback
    "dispute" -> I18n.s.trigDispute
    else -> I18n.s.trigManual
}

/** Thanh đếm ngược (khởi động) từ `hetLuc` (elapsedRealtime) trên tổng `tongMs`. */
@Composable
internal fun ThanhDemNguoc(hetLuc: Long, tongMs: Long, modifier: Modifier) {
    // Starts full; tickRemaining updates it and restarts when the deadline or total changes.
    val conLai = remember { mutableLongStateOf(tongMs) }
    LaunchedEffect(hetLuc, tongMs) { tickRemaining(hetLuc, tongMs, conLai) }
    Box(modifier.clip(RoundedCornerShape(10.dp)).background(CHIP)) {
        // Bar width is the remaining fraction. Example: 90000 of 120000 ms left fills 0.75 of the
        // width.
        Box(Modifier.fillMaxHeight().fillMaxWidth(conLai.longValue.toFloat() / tongMs).background(Color(0xFFF59E0B)))
    }
}

/** Ô đồng hồ của một lần xin giờ. */
@Composable
internal fun DongHoXinGio(size: Dp, color: Color) = Box(
    Modifier.size(size).clip(CircleShape).background(color), contentAlignment = Alignment.Center,
) { Text("⏱", color = Color.White, fontSize = (size.value * 0.5f).sp) }

/**
 * Eight colours shared by balls n and n+8.
 */
private val MAU_BI = listOf(
    0xFFFACC15, 0xFF2563EB, 0xFFDC2626, 0xFF7C3AED, 0xFFF97316, 0xFF16A34A, 0xFF7F1D1D, 0xFF111827,
)

/** Quả bi số `number` (1-8 đặc, 9-15 sọc). */
@Composable
internal fun BallDot(number: Int, size: Dp, fontSize: TextUnit) {
    // (number − 1) mod 8 picks the colour, so ball 9 reuses ball 1's colour. Balls above 8 draw
    // white with a ring of that colour 18% of the size thick; balls 1–8 are filled.
    val mau = Color(MAU_BI[(number - 1).mod(8)])
    Box(
        Modifier.size(size).clip(CircleShape).background(if (number > 8) Color.White else mau)
            .border(if (number > 8) size * 0.18f else 0.dp, mau, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The inner white disc, 55% of the size, keeps the number readable on both solid and
        // striped balls.
        Box(Modifier.size(size * 0.55f).clip(CircleShape).background(Color.White), contentAlignment = Alignment.Center) {
            Text("$number", color = Color.Black, fontSize = fontSize, fontWeight = FontWeight.Black)
        }
    }
}

/** Hộp thoại của rack: chọn nhóm bi cho người đang đánh. */
@Composable
internal fun RackDialogOverlay(st: ScorepadState, vm: ScorepadViewModel) =
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable { vm.closeRackDialog() }, contentAlignment = Alignment.Center) {
        Column(
            Modifier.clip(RoundedCornerShape(20.dp)).background(CARD).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Any slot other than 1 shows the second player's name.
            Text(if (st.rackDialogSlot == 1) st.p1Name else st.p2Name, color = SCORE_TEXT, fontSize = 24.sp, fontWeight = FontWeight.Black)
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // The group is sent as the string "solid" or "stripe" for the slot the dialog was
                // opened for.
                PadBtn("● " + I18n.s.rackSolidShort, P1_ACCENT) { vm.chooseGroup(st.rackDialogSlot, "solid") }
                PadBtn("◐ " + I18n.s.rackStripeShort, P2_ACCENT) { vm.chooseGroup(st.rackDialogSlot, "stripe") }
            }
        }
    }

/** Giờ (theo máy chủ) của khung đang xem trên bản ghi: đầu phiên + số giây đã ghi − độ trễ. */
internal fun recNowServerMs(rec: State<LocalRecorder.Status?>, recSec: MutableIntState, delaySec: Int): Long =
    (rec.value?.startedMs ?: 0L) + (recSec.intValue - delaySec) * 1000L

/** Mở xem lại trong khung camera tại `atMs` (vạch mốc = `atMs`, mép trực tiếp = bây giờ). */
internal fun openReview(
    pip: CameraPipState, vm: ScorepadViewModel, rec: State<LocalRecorder.Status>, savedZoom: MutableFloatState,
    reviewAnchor: MutableLongState, recSec: MutableIntState, reviewEdge: MutableLongState,
    reviewAt: MutableState<Long?>, reviewFull: MutableState<Boolean>, atMs: Long,
) {
    // Saves the current zoom first, so closeReview can restore it.
    savedZoom.floatValue = pip.zoom
    reviewAnchor.longValue = atMs
    // The edge uses a delay of 0, so the review strip reaches the newest recorded second rather
    // than the delayed one the camera shows.
    reviewEdge.longValue = recNowServerMs(rec, recSec, 0)
    reviewAt.value = atMs
    // Reviews open inside the camera frame; full screen is a separate step.
    reviewFull.value = false
}

/** Đóng xem lại, trả zoom camera như trước. */
internal fun closeReview(
    pip: CameraPipState, vm: ScorepadViewModel, reviewAt: MutableState<Long?>, reviewFull: MutableState<Boolean>,
    savedZoom: MutableFloatState,
) {
    // Restores the zoom saved by openReview before clearing the review state and telling the view
    // model.
    pip.zoom = savedZoom.floatValue
    reviewAt.value = null
    reviewFull.value = false
    vm.exitReview()
}

/** Đóng cảnh báo ổ đầy; `resume` = chơi tiếp nếu chính cảnh báo đã tạm dừng trận. */
internal fun closeLowDisk(
    vm: ScorepadViewModel, lowDiskFree: MutableLongState, lowDiskDone: MutableState<Boolean>,
    pausedByDisk: MutableState<Boolean>, s: State<ScorepadState>, resume: Boolean,
) {
    // -1 hides the dialog; lowDiskDone keeps it from showing again.
    lowDiskFree.longValue = -1L
    lowDiskDone.value = true
    // Un-pauses only if this warning caused the pause and the match is still paused, so
    // togglePause can only resume here and never pauses.
    if (resume && pausedByDisk.value && s.value.paused) vm.togglePause()
    // Cleared in every case, so a later pause is not taken for a disk pause.
    pausedByDisk.value = false
}

/**
 * Gives other files access to the private PadBtn style.
 */
@Composable
internal fun DiskBtn(label: String, color: Color, onClick: () -> Unit) = PadBtn(label, color, onClick)

/** Hộp cấu hình trận: tên, camera, đồng hồ lượt cơ, ghi hình và thao tác nhanh. `cameraDelaySec` tính bằng giây. */
@Composable
internal fun SettingsDialog(
    p1Name: String, p2Name: String, cameraUrl: String, cameraAudioOn: Boolean, shotClockTotal: Int,
    onShotClockChange: (Int) -> Unit, onApply: (String, String, String, Boolean, Boolean, Int, Boolean) -> Unit,
    onDismiss: () -> Unit, onExit: () -> Unit, openClips: () -> Unit, showPipFloat: Boolean?,
    onPipFloatChange: (Boolean) -> Unit, cameraDelaySec: Int?, onCameraDelayChange: (Int) -> Unit, paused: Boolean,
    onUndo: () -> Unit, onPause: () -> Unit, onDownloadLogs: () -> Unit, onSwapBalls: (() -> Unit)?,
    onSlopCall: (() -> Unit)?, showLogs: Boolean,
) {
    // The editable fields copy their inputs only on first composition. Edits stay local until
    // Save; Cancel drops them.
    val sp = Prefs.load(LocalContext.current)
    var a by remember { mutableStateOf(p1Name) }
    var b by remember { mutableStateOf(p2Name) }
    var cu by remember { mutableStateOf(cameraUrl.ifBlank { "rtsp://" }) }
    var au by remember { mutableStateOf(cameraAudioOn) }
    var ghi by remember { mutableStateOf(sp.recAuto) }
    var nhe by remember { mutableStateOf(sp.recLowQuality) }
    // Turning off the platform width lets the column take 70% of the screen width.
    Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.fillMaxWidth(0.7f).clip(RoundedCornerShape(20.dp)).background(CARD).verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(I18n.s.setTitle, color = SCORE_TEXT, fontSize = 22.sp, fontWeight = FontWeight.Black)
            OutlinedTextField(a, { a = it }, label = { Text(I18n.s.name1) }, singleLine = true)
            OutlinedTextField(b, { b = it }, label = { Text(I18n.s.name2) }, singleLine = true)
            OutlinedTextField(cu, { cu = it }, Modifier.fillMaxWidth(), label = { Text(I18n.s.setCameraLabel) }, singleLine = true)
            BatTat(I18n.s.camAudio, au) { au = it }
            // The floating-camera switch appears only when a value is given, and it applies at
            // once.
            showPipFloat?.let { BatTat(I18n.s.setPipFloat, it, onPipFloatChange) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(I18n.s.clubShotClock, color = SLATE)
                // Shot clock choices apply at once through onShotClockChange, not on Save; the
                // current total is shown in green.
                listOf(0, 30, 40, 60).forEach { sc -> PadBtn(if (sc == 0) I18n.s.off else "${sc}s", if (sc == shotClockTotal) GREEN else SLATE) { onShotClockChange(sc) } }
            }
            // The delay row appears only when a delay is given; a choice applies at once, and 0 is
            // labelled live.
            cameraDelaySec?.let { d ->
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf(0, 5, 10, 15, 20).forEach { v -> PadBtn(if (v == 0) "● LIVE" else "${v}s", if (v == d) GREEN else SLATE) { onCameraDelayChange(v) } }
                }
            }
            Text(I18n.s.recSection, color = SCORE_TEXT, fontWeight = FontWeight.Bold)
            BatTat(I18n.s.recAuto, ghi) { ghi = it }
            BatTat(I18n.s.recLowQ, nhe) { nhe = it }
            PadButtonsSection()
            RemoteSection()
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                PadBtn(I18n.s.btnUndo, SLATE, onUndo)
                PadBtn(if (paused) I18n.s.btnPauseOff else I18n.s.btnPauseOn, SLATE, onPause)
                onSwapBalls?.let { PadBtn(I18n.s.btnSwapBalls, SLATE, it) }
                onSlopCall?.let { PadBtn(I18n.s.btnSlop, SLATE, it) }
                PadBtn(I18n.s.padClips, Color(0xFF7C3AED), openClips)
                if (showLogs) PadBtn(I18n.s.dlTitle, Color(0xFF15803D), onDownloadLogs)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PadBtn(I18n.s.btnChangeMatch, Color(0xFFDC2626), onExit)
                PadBtn(I18n.s.cancel, SLATE, onDismiss)
                // Sends the edited names, URL, audio and recording switches, plus the stored
                // recording budget unchanged.
                PadBtn(I18n.s.save, GREEN) { onApply(a, b, cu, au, ghi, sp.recBudgetMb, nhe) }
            }
        }
    }
}

@Composable
private fun BatTat(label: String, on: Boolean, onChange: (Boolean) -> Unit) =
    Row(verticalAlignment = Alignment.CenterVertically) { Text(label, Modifier.weight(1f), color = SLATE); Switch(on, onChange) }

/** Ẩn/hiện nút trên bàn chấm: kiểu đầy đủ, kiểu gọn ([PadButtons.LEAN] ẩn), hoặc từng nút. */
@Composable
private fun PadButtonsSection() {
    val ctx = LocalContext.current
    Text(I18n.s.padHideSection, color = SCORE_TEXT, fontWeight = FontWeight.Bold)
    Text(I18n.s.padHideHint, color = SUBTLE, fontSize = 14.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // "Full" is an empty hidden set; "lean" hides the LEAN set.
        PadBtn(I18n.s.padPresetFull, SLATE) { PadButtons.set(ctx, emptySet()) }
        PadBtn(I18n.s.padPresetLean, SLATE) { PadButtons.set(ctx, PadButtons.LEAN) }
    }
    BatTat(I18n.s.padToiGian, PadButtons.toiGian) { PadButtons.setToiGian(ctx, it) }
    // One switch per item, reflecting and toggling whether that button shows.
    PadButtons.ITEMS.forEach { item -> BatTat(item.label(), PadButtons.show(item.key)) { PadButtons.toggle(ctx, item.key) } }
}

/** Remote: kiểu gọn 5 nút hoặc đầy đủ; ở kiểu đầy đủ chạm một việc rồi bấm phím trên remote để dạy. */
@Composable
private fun RemoteSection() {
    val ctx = LocalContext.current
    val learnFocus = remember { FocusRequester() }
    // Detects the remote device once when the section appears.
    LaunchedEffect(Unit) { settingsDetectDevice(ctx) }
    // Each change of the learning action requests focus for the key-capture box, so the next key
    // press goes to it.
    LaunchedEffect(RemoteKeys.learning) { requestLearnFocus(learnFocus) }
    Text(I18n.s.remoteSection, color = SCORE_TEXT, fontWeight = FontWeight.Bold)
    RemoteKeys.deviceName.takeIf { it.isNotBlank() }?.let { Text(I18n.s.remoteDeviceFmt.format(it), color = SUBTLE) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The selected layout is shown in green; both buttons write the choice through the
        // context.
        PadBtn(I18n.s.rmGon5, if (RemoteKeys.gon5) GREEN else SLATE) { RemoteKeys.setGon5(ctx, true) }
        PadBtn(I18n.s.rmDayDu, if (RemoteKeys.gon5) SLATE else GREEN) { RemoteKeys.setGon5(ctx, false) }
    }
    if (RemoteKeys.gon5) {
        Text(I18n.s.rmGon5Hint, color = SUBTLE, fontSize = 14.sp)
    } else {
        Text(I18n.s.remoteHint, color = SUBTLE, fontSize = 14.sp)
        // Ô bắt phím: nhận phím kế tiếp khi đang dạy.
        Box(Modifier.size(1.dp).focusRequester(learnFocus).onPreviewKeyEvent(LearnKeyListener(ctx)).focusable())
        // Tapping a row starts learning for that action. While it is learning the row shows the
        // prompt, otherwise the bound key or a no-key label.
        RemoteKeys.ACTIONS.forEach { a ->
            val dangDay = RemoteKeys.learning == a.code
            Row(Modifier.fillMaxWidth().clickable { RemoteKeys.startLearning(a.code) }, verticalAlignment = Alignment.CenterVertically) {
                Text(a.label(), Modifier.weight(1f), color = SLATE)
                Text(
                    if (dangDay) I18n.s.remotePressNow else RemoteKeys.keyLabel(a.code).ifBlank { I18n.s.raNoKey },
                    color = if (dangDay) GREEN else SUBTLE, fontWeight = FontWeight.Bold,
                )
            }
        }
        // Shows the name of a key that was refused during learning.
        RemoteKeys.rejected?.let { Text(I18n.s.remoteKeyBlockedFmt.format(RemoteKeys.keyName(it)), color = Color(0xFFDC2626)) }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Cancel appears only while learning, and reset only when the bindings differ from the
            // defaults.
            if (RemoteKeys.learning != null) PadBtn(I18n.s.remoteCancelLearn, SLATE) { RemoteKeys.cancelLearning() }
            if (RemoteKeys.isCustomised()) PadBtn(I18n.s.remoteReset, SLATE) { RemoteKeys.resetToDefault(ctx) }
        }
    }
}
