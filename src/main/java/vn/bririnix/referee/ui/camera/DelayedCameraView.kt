package vn.bririnix.referee.ui.camera

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.SeekParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecSegment
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.replay.LocalCameraZoom
import vn.bririnix.referee.ui.replay.zoomPanLayer

private const val TIA_KHI_QUA = 30   // đã phát qua chừng này đoạn thì xả bớt đoạn cũ
private const val GIU_SAU_LUNG = 5   // số đoạn giữ lại phía sau đoạn đang phát khi xả
private const val GIU_TRUOC_MOC_MS = 30_000L   // lần nạp đầu: giữ các đoạn kết thúc trong 30s trước mốc phát

/** Xem camera CƯỠNG BỨC trễ `delaySec` giây, chỉ từ đoạn đã thu. Rỗng -> đen/"đang tải". */
@Composable
fun DelayedCameraView(sessionId: String, delaySec: Int, modifier: Modifier = Modifier) {
    // While the app is not visible, a black box is drawn and no player or loops are started.
    if (!rememberAppDangHien()) { ODenKhiNen(modifier); return }
    val ctxAnd = LocalContext.current
    // remember theo (trận+mức trễ): đổi mức = dựng player MỚI sạch
    val player = remember(sessionId, delaySec) {
        // Autoplay is off because the main loop decides when to start after seeking to the mark;
        // EXACT seeking lands on the mark rather than a nearby keyframe, and the player stays
        // muted.
        TaoPlayer.build(ctxAnd).apply {
            playWhenReady = false; volume = 0f
            setSeekParameters(SeekParameters.EXACT)
        }
    }
    // trạng thái polling gắn với player riêng (mỗi key một bộ)
    val soHieuKhung = remember(sessionId, delaySec) { longArrayOf(0L) }   // số hiệu phiên theo dõi hình
    val choDoanKe = remember(sessionId, delaySec) { booleanArrayOf(false) }   // đang dừng chờ đoạn kế
    // These states are not keyed, so after a delay change they keep old values until the loop
    // overwrites them.
    val bufferingLeft = remember { mutableIntStateOf(delaySec) }        // số giây còn chờ tới mốc phát
    val gap = remember { mutableStateOf(false) }                        // đang chờ đoạn mới?
    val badgeSec = remember { mutableIntStateOf(delaySec) }             // trễ thật (hiện trên badge)
    DisposableEffect(sessionId, delaySec) {
        // The recorder is told the delay being watched whenever the key changes.
        LocalRecorder.baoDoTreDangXem(delaySec)   // retention theo mức đang xem
        onDispose {
            CameraPicture.dongKhung(soHieuKhung[0])
            // The player is released with its key, because remember builds a new one for each
            // session and delay pair.
            player.release()
        }
    }

    // Gắn thư mục ghi + mở phiên theo dõi hình cho nguồn "tre".
    LaunchedEffect(sessionId, delaySec) {
        CameraPicture.ganThuMuc(ctxAnd)
        soHieuKhung[0] = CameraPicture.batDauXem("tre")
    }
    // THEO DÕI HÌNH: báo có hình khi vị trí phát đang đi, hoặc khi dừng có chủ đích mà player sẵn sàng.
    LaunchedEffect(sessionId, delaySec) {
        var viTriTruoc = -1L
        while (true) {
            val vs = player.videoSize
            val pos = player.currentPosition
            // Movement is judged against the position from the previous 5 s poll; viTriTruoc starts at -1
            // so the first poll never counts as moving.
            val dangDi = player.isPlaying && viTriTruoc >= 0 && pos != viTriTruoc
            // A deliberate pause while READY still has a valid frame on screen, so it is reported
            // as having a picture.
            val dungHan = !player.playWhenReady && player.playbackState == androidx.media3.common.Player.STATE_READY
            if (vs.width > 0 && (dangDi || dungHan)) {   // đang đi HOẶC dừng có CHỦ ĐÍCH
                CameraPicture.coHinh("tre", vs.width, vs.height)
            }
            kotlinx.coroutines.delay(5000)
            viTriTruoc = pos
        }
    }
    // Ở đoạn cuối hàng và sắp hết đoạn -> dừng chờ đoạn kế; có đoạn mới -> phát tiếp.
    LaunchedEffect(sessionId, delaySec) {
        kotlinx.coroutines.delay(150)
        while (true) {
            if (player.currentMediaItemIndex >= 0 && player.mediaItemCount != 0) {
                val oDoanCuoi = player.currentMediaItemIndex >= player.mediaItemCount - 1
                if (choDoanKe[0]) {
                    // A newer segment has been appended, so playback continues from where it
                    // paused.
                    if (!oDoanCuoi) { choDoanKe[0] = false; player.playWhenReady = true }
                } else if (oDoanCuoi && player.playWhenReady && player.playbackState == Player.STATE_READY) {
                    val dur = player.duration
                    // Pausing 400 ms before the end of the last item keeps the player from
                    // reaching ENDED, so it can resume smoothly when the next segment is appended.
                    // Polling every 150 ms leaves room to catch this window.
                    if (dur != C.TIME_UNSET && (dur - player.currentPosition) < 400) {
                        choDoanKe[0] = true; player.playWhenReady = false   // sát cuối đoạn cuối -> dừng chờ đoạn kế
                    }
                }
            }
            kotlinx.coroutines.delay(150)
        }
    }

    LaunchedEffect(sessionId, delaySec) {
        player.clearMediaItems()
        val playlist = ArrayList<RecSegment>() // các đoạn đã nạp vào player, cùng thứ tự
        val playedIds = HashSet<String>()
        var startedOnce = false
        var lastPos = -1L
        var lastIdx = -1
        var stuck = 0
        var soVongLoi = 0   // số vòng liền player lỗi (IDLE); đủ 3 -> bỏ đoạn đang phát
        val cutoffMs = delaySec * 1000L   // mốc PHÁT = LIVE − trễ(N)
        val repo = RefereeRepository.get(ctxAnd)   // quy giờ theo ĐỒNG HỒ SERVER
        while (true) {
            val session = withContext(Dispatchers.IO) { RecStore.load(ctxAnd, sessionId) }
            if (session != null && session.segments.isNotEmpty()) {
                // Server skew is added so that live time matches the clock the segment times were
                // recorded against.
                val nowMs = System.currentTimeMillis() + repo.serverSkewMs  // LIVE theo GIỜ ĐỒNG BỘ (server)
                val targetMs = nowMs - cutoffMs                             // mốc cần PHÁT
                // Lần nạp đầu: chỉ lấy các đoạn kết thúc không sớm hơn mốc phát − GIU_TRUOC_MOC_MS.
                val firstFill = playlist.isEmpty() && !startedOnce
                val doanMoi = ArrayList<RecSegment>()
                for (s in session.segments) {
                    // Each file is queued once: add returns false for an already-seen file, which
                    // also keeps a dropped or failed segment from being re-queued on later polls.
                    if (!playedIds.add(s.file)) continue
                    // On the first fill only, segments ending more than 30 s before the playback
                    // mark are skipped so playback does not begin far behind. Example: delay 10 s,
                    // now 100 000 ms gives target 90 000, so a segment ending before 60 000 is
                    // dropped.
                    if (firstFill && (s.startMs + s.durMs) < (targetMs - GIU_TRUOC_MOC_MS)) continue
                    doanMoi.add(s)
                }
                // Không đoạn nào đủ gần mốc -> lấy 2 đoạn mới nhất.
                if (firstFill && doanMoi.isEmpty()) {
                    // If nothing is near the mark, the newest two segments are queued so playback
                    // has something to start from.
                    doanMoi.addAll(session.segments.takeLast(2))
                }
                if (doanMoi.isNotEmpty()) {
                    playlist.addAll(doanMoi)
                    player.addMediaItems(doanMoi.map { MediaItem.fromUri(RecStore.segFile(ctxAnd, session, it).toURI().toString()) })
                }
                // Xả bớt đoạn cũ đã phát qua để hàng đợi ngắn.
                val bo = player.currentMediaItemIndex - GIU_SAU_LUNG
                // Trimming waits until the current item is at least 35 (30 + 5), so removals
                // happen in batches rather than every poll.
                if (startedOnce && bo >= TIA_KHI_QUA) {
                    // The player indices and playlist must stay aligned because playlist[i]
                    // supplies the start time for player item i; both lose the same leading bo
                    // items. Example: current index 40 gives bo 35, leaving 5 played items behind
                    // the current one.
                    player.removeMediaItems(0, bo); playlist.subList(0, bo.coerceAtMost(playlist.size)).clear()
                }
                if (!startedOnce) {
                    // prepare is called only from IDLE and only once there are items to load.
                    if (player.mediaItemCount > 0 && player.playbackState == Player.STATE_IDLE) player.prepare()
                    // Đoạn cuối cùng bắt đầu không muộn hơn mốc phát.
                    val idx = playlist.indexOfLast { it.startMs <= targetMs }
                    if (idx >= 0) {
                        val vtSeek = (targetMs - playlist[idx].startMs).coerceAtLeast(0L)
                        choDoanKe[0] = false; player.seekTo(idx, vtSeek); player.playWhenReady = true
                        bufferingLeft.intValue = 0; startedOnce = true
                    } else {
                        // Chưa có đoạn tới mốc phát: đếm ngược số giây còn chờ.
                        bufferingLeft.intValue = ((playlist.first().startMs - targetMs + 999) / 1000).toInt()
                            .coerceAtLeast(1)
                    }
                } else {
                    bufferingLeft.intValue = 0
                    when (player.playbackState) {
                        Player.STATE_IDLE -> {
                            soVongLoi++
                            // lần lỗi đầu: ghi mã lỗi và nguyên nhân gốc
                            if (soVongLoi == 1) player.playerError?.let { pe ->
                                val root = generateSequence(pe.cause) { it.cause }.lastOrNull()
                                CameraPicture.ghi("MAT HINH nguon=tre ly do=${pe.errorCodeName}" +
                                    (root?.let { " (${it.javaClass.simpleName}: ${it.message?.take(80)})" } ?: ""))
                            }
                            // A segment is dropped only when another remains, so the queue never
                            // empties; playlist is trimmed at the same index to stay aligned.
                            if (soVongLoi >= 3 && player.mediaItemCount > 1) {   // lỗi 3 vòng liền -> bỏ đoạn đang phát
                                val i = player.currentMediaItemIndex
                                player.removeMediaItem(i)
                                if (i < playlist.size) playlist.removeAt(i)
                                soVongLoi = 0
                            }
                            // prepare is needed to leave IDLE after an error; without it the
                            // player stays stopped.
                            player.prepare(); player.play()
                        }
                        Player.STATE_ENDED -> {   // hết đoạn: sang đoạn kế nếu có, không thì báo đang chờ
                            soVongLoi = 0
                            stuck = 0
                            val i = player.currentMediaItemIndex
                            // From ENDED, an existing next item is started at its beginning;
                            // otherwise the gap icon is shown.
                            if (i < player.mediaItemCount - 1) { choDoanKe[0] = false; player.seekTo(i + 1, 0); player.play(); gap.value = false }
                            else gap.value = true
                        }
                        else -> {
                            soVongLoi = 0   // READY/BUFFERING: xoá đếm lỗi
                            gap.value = choDoanKe[0]
                            // While parked at the end of the last segment, the stall counter and
                            // drift check are skipped so the intentional pause is not read as a
                            // freeze.
                            if (choDoanKe[0]) { kotlinx.coroutines.delay(1000); continue }   // đang chờ đoạn kế
                            val pos = player.currentPosition; val idx = player.currentMediaItemIndex
                            if (player.playWhenReady && pos == lastPos && idx == lastIdx) {
                                stuck++
                                if (stuck >= 15) { // ~15 vòng không nhúc nhích -> neo lại từ đầu
                                    CameraPicture.ghi("tre ${delaySec}s dung hinh ~15s (doan $idx) -> neo lai")
                                    // Clearing startedOnce makes the next poll re-seek to the
                                    // current mark instead of waiting on a frozen frame.
                                    stuck = 0; startedOnce = false
                                }
                            } else stuck = 0
                            val i2 = player.currentMediaItemIndex
                            if (i2 in playlist.indices) {
                                // trễ thật = giờ đồng bộ − thời điểm của khung đang phát
                                val lechMs = nowMs - (playlist[i2].startMs + player.currentPosition)
                                badgeSec.intValue = (lechMs / 1000).toInt().coerceAtLeast(0)
                                // phát nhanh hơn mức trễ quá 2s -> dừng chờ
                                if (lechMs < cutoffMs - 2000) player.pause()
                                else if (!player.playWhenReady) player.playWhenReady = true
                            } else if (!player.playWhenReady) player.playWhenReady = true
                            lastPos = pos; lastIdx = idx; soVongLoi = 0
                        }
                    }
                }
            }
            kotlinx.coroutines.delay(1000)
        }
    }

    val zoomPan = LocalCameraZoom.current   // null = không zoom/pan
    Box(modifier.background(Color.Black).then(if (zoomPan != null) Modifier.clipToBounds() else Modifier), contentAlignment = Alignment.TopStart) {
        // zoom/pan qua lớp zoomPanLayer khi có LocalCameraZoom
        AndroidView(
            factory = { c -> TaoPlayer.view(c, zoomPan != null).apply { setPlayer(player); useController = false } },
            modifier = Modifier.fillMaxSize().then(if (zoomPan != null) Modifier.zoomPanLayer(zoomPan) else Modifier),
            update = { it.setPlayer(player) },
        )
        Text(
            text = "⏱ ${String.format(I18n.s.delayBadgeFmt, badgeSec.intValue)}",
            modifier = Modifier.align(Alignment.TopStart).padding(6.dp)
                .clip(RoundedCornerShape(6.dp)).background(Color(0xEEFACC15)).padding(horizontal = 8.dp, vertical = 3.dp),
            color = Color(0xFF0F172A), fontSize = 12.sp, fontWeight = FontWeight.Bold,
        )
        if (bufferingLeft.intValue > 0) {
            Column(Modifier.align(Alignment.Center).clip(RoundedCornerShape(12.dp))
                .background(Color(0xCC000000)).padding(horizontal = 18.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Text("⏳", fontSize = 26.sp)
                Text(String.format(I18n.s.delayBufferingFmt, bufferingLeft.intValue),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        } else if (gap.value) {
            Text("📡", modifier = Modifier.align(Alignment.TopEnd).padding(6.dp), fontSize = 18.sp)
        }
    }
}

@Composable
fun DelayChipsRow(
    delaySec: Int, canPick: Boolean, onPick: (Int) -> Unit,
    onRewind: (() -> Unit)?, modifier: Modifier = Modifier, onEnter: (() -> Unit)? = null, onNoRec: (() -> Unit)? = null,
    onPadClips: (() -> Unit)? = null, hidden: Boolean = false,
) {
    Row(
        modifier.clip(RoundedCornerShape(10.dp)).background(Color(0xB3000000))
            .horizontalScroll(rememberScrollState())
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // LaunchedEffect restarts whenever the value changes, so each opening starts a fresh 6 s
        // timer and closing cancels it.
        val moTre = remember { mutableStateOf(false) }   // hàng mức trễ đang mở; tự đóng sau 6s
        LaunchedEffect(moTre.value) { if (moTre.value) { kotlinx.coroutines.delay(6000); moTre.value = false } }
        when {
            hidden -> Unit   // ẩn khối chọn trễ
            !canPick -> DelayChip("● LIVE", delaySec == 0) { onPick(0) }   // không được chọn trễ: chỉ nút LIVE
            !moTre.value -> {
                val nhan = if (delaySec == 0) "● LIVE ▼" else "⏱ ${delaySec}s ▼"
                DelayChip(nhan, selected = true) { moTre.value = true }
            }
            else -> {
                DelayChip("● LIVE", delaySec == 0) { onPick(0); moTre.value = false }
                for (sec in listOf(5, 10, 15, 20)) {
                    DelayChip("${sec}s", selected = delaySec == sec) { onPick(sec); moTre.value = false }
                }
            }
        }
        if (onRewind != null) DelayChip("⏪15s", selected = false, accent = Color(0xFF7C3AED)) { onRewind() }
        if (onEnter != null) DelayChip(I18n.s.rvEnter, selected = false, accent = Color(0xFFE11D48), lift = Color(0xFFE11D48)) { onEnter() }
        if (onPadClips != null) DelayChip(I18n.s.padClips, selected = false, accent = Color(0xFF7C3AED)) { onPadClips() }
        // chưa có nút vào xem lại: hiện nút báo không có bản ghi
        if (onEnter == null && onNoRec != null) DelayChip(I18n.s.rvNoRecChip, selected = false, accent = Color(0xFF64748B)) { onNoRec() }
    }
}

@Composable
private fun DelayChip(text: String, selected: Boolean, accent: Color = Color(0xFFFACC15), lift: Color? = null, onClick: () -> Unit) {
    // lift != null: nút to, nền màu riêng, chữ trắng.
    val bg = lift ?: if (selected) accent else Color(0x33FFFFFF)
    // Text on a lifted chip is always white, whatever selected is.
    val fg = if (lift != null) Color.White else if (selected) Color(0xFF0F172A) else Color(0xFFE2E8F0)
    Text(
        text, maxLines = 1,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = if (lift != null) 16.dp else 10.dp, vertical = if (lift != null) 9.dp else 6.dp),
        color = fg, fontSize = if (lift != null) 16.sp else 12.sp, fontWeight = FontWeight.Bold,
    )
}
