/*
 * Builds a Compose screen for picking a start A and end B inside a recorded session around a
 * center time, previewing that range in a looping player and exporting it. The player plays every
 * segment as one playlist; cum holds each segment's start offset, so seekServer can turn a session
 * time from timelineMsOf into an item index and an offset. A polling effect appends new segments
 * every 5 s while recording continues. Export goes through ensureSaved, which runs exportToLibrary
 * on the IO dispatcher and keeps the result in saved. Every change to A or B clears saved, so the
 * next QR, share or gallery tap exports again. TrimBar draws the visible window and reports drags,
 * and the helpers at the end format sizes and durations and copy a file into MediaStore.
 */
package vn.bririnix.referee.ui.replay

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import androidx.compose.foundation.*
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.data.local.SavedClip
import vn.bririnix.referee.ui.camera.TaoPlayer
import vn.bririnix.referee.ui.i18n.I18n

/**
 * By default the selection starts DEF_PRE before the center and ends DEF_POST after it, giving 15
 * s; the first quick button reuses these values.
 */
private const val DEF_POST = 3_000L
private const val DEF_PRE = 12_000L

/**
 * The trim bar first shows 100 s before the center and 35 s after it, clamped to the session
 * bounds.
 */
private const val WIN_POST = 35_000L
private const val WIN_PRE = 100_000L

internal val BG = Color(0xFF0F172A); internal val BAR = Color(0xFF1E293B); internal val CHIP = Color(0xFF334155)
internal val TXT = Color(0xFFE2E8F0); internal val DIM = Color(0xFF94A3B8)
private val VIOLET = Color(0xFF7C3AED); private val GREEN = Color(0xFF16A34A); private val BLUE = Color(0xFF2563EB)

/**
 * Trình cắt clip. Bố cục: tiêu đề / video xem trước (lặp trong đoạn cắt) / thanh cắt A–B /
 * nút nhanh + tinh chỉnh / xuất (QR, chia sẻ, lưu máy).
 */
@OptIn(UnstableApi::class, ExperimentalLayoutApi::class)
@Composable
fun ClipCutScreen(sessionId: String, centerMs: Long, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The session is loaded once per sessionId. If it is null or has no segments, only the message
    // and the close button are shown, so the code below can assume at least one segment.
    val initSession = remember(sessionId) { RecStore.load(ctx, sessionId) }
    if (initSession == null || initSession.segments.isEmpty()) {
        Box(Modifier.fillMaxSize().background(BG), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(I18n.s.rvNoRec, color = TXT, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Box(Modifier.height(12.dp))
                Btn(I18n.s.close, CHIP, TXT, onClick = onClose)
            }
        }
        return
    }
    // The polling effect replaces this when new segments arrive, so firstMs and lastMs are read
    // again on each recomposition.
    var session by remember(sessionId) { mutableStateOf(initSession) }
    val firstMs = session.firstMs
    val lastMs = session.lastMs
    // Cửa sổ toàn cục quanh tâm (dải hiển thị của thanh cắt)
    var wStart by remember { mutableLongStateOf((centerMs - WIN_PRE).coerceAtLeast(firstMs)) }
    var wEnd by remember { mutableLongStateOf((centerMs + WIN_POST).coerceAtMost(lastMs)) }
    // The 1000 ms floor keeps span from being zero when the window collapses. TrimBar divides by
    // span.
    val span = (wEnd - wStart).coerceAtLeast(1000L)
    // Example: with center 60000, firstMs 0 and lastMs 200000, A is 48000. The upper bound leaves
    // at least 1 s before lastMs unless the session is shorter than that.
    var ms by remember { mutableLongStateOf((centerMs - DEF_PRE).coerceIn(firstMs, (lastMs - 1000).coerceAtLeast(firstMs))) }
    // The inner coerceAtLeast keeps the coerceIn range valid when lastMs < ms + 1000, so B is
    // always at least 1 s after A. In the example, B is 63000.
    var me by remember { mutableLongStateOf((centerMs + DEF_POST).coerceIn(ms + 1000, lastMs.coerceAtLeast(ms + 1000))) }
    var hint by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    // Holds the export of the current A–B. Null means that range has not been exported yet.
    var saved by remember { mutableStateOf<DaXuat?>(null) }
    var link by remember { mutableStateOf<ClipShare.Link?>(null) }
    var fine by remember { mutableStateOf(false) }

    // Khoảng của seri quanh tâm, nếu có
    val ma = session.markers.size
    // Keyed on the marker count and the center, because session may be swapped for a freshly
    // loaded object.
    val seri = remember(ma, centerMs) { khoangSeri(session, centerMs) }

    // Player phát cả timeline (mọi segment của phiên)
    val player = remember {
        TaoPlayer.build(ctx).apply {
            setSeekParameters(SeekParameters.EXACT)
            setMediaItems(initSession.segments.map { MediaItem.fromUri(RecStore.segFile(ctx, initSession, it).toURI().toString()) })
            prepare(); playWhenReady = true
        }
    }
    // Releases the player when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { player.release() } }
    // Mốc bắt đầu (ms) của từng segment trên timeline ghép
    val cum = remember(session.segments.size) {
        var acc = 0L; session.segments.map { val s0 = acc; acc += it.durMs; s0 }
    }
    // A target of 80000 with the offsets above gives item 2, position 5000. A target before the
    // first offset falls back to item 0.
    fun seekServer(t: Long) {
        val target = session.timelineMsOf(t).coerceAtLeast(0L)
        var i = cum.indexOfLast { it <= target }; if (i < 0) i = 0
        player.seekTo(i, target - cum[i])
    }
    // REC đang ghi: cứ 5s nạp lại phiên; segment đầu không đổi thì nối segment mới vào cuối player.
    LaunchedEffect(sessionId) { while (true) { delay(5_000L)
        val moi = withContext(Dispatchers.IO) { RecStore.load(ctx, sessionId) }
        if (moi != null) {
            val cur = session
            if (moi.segments.size > cur.segments.size && moi.segments.firstOrNull()?.file == cur.segments.firstOrNull()?.file) {
                player.addMediaItems(moi.segments.drop(cur.segments.size).map {
                    MediaItem.fromUri(RecStore.segFile(ctx, moi, it).toURI().toString()) })
                session = moi
            }
        }
    } }
    // Each change of A moves the preview to A.
    LaunchedEffect(ms) { seekServer(ms) }
    // Loop trong cửa sổ cắt
    LaunchedEffect(cum) {
        while (true) {
            val ci = player.currentMediaItemIndex.coerceIn(0, (cum.size - 1).coerceAtLeast(0))
            val g = (cum.getOrNull(ci) ?: 0L) + player.currentPosition
            if (g >= session.timelineMsOf(me)) seekServer(ms)
            delay(120)
        }
    }
    // A hint clears after 2.2 s. While saving, progress texts keep restarting this effect without
    // clearing it, and the final result text then clears normally.
    LaunchedEffect(hint) { if (hint.isNotEmpty() && !saving) { delay(2200); hint = "" } }

    // The byte estimate feeds the header and the free-space check in ensureSaved.
    val estimated = remember(ms, me, session.segments.size) {
        ClipExporter.uocLuongByte(session, ms, me)
    }

    // The padding is a tenth of the selection, with a 5 s minimum. A 120 s selection pads by 12 s,
    // a 30 s one by 5 s.
    fun widenRange() {   // mở rộng cửa sổ toàn cục khi đoạn cắt vượt mép
        if (ms < wStart || me > wEnd) {
            val pad = ((me - ms) / 10).coerceAtLeast(5_000L)
            wStart = (minOf(ms, wStart) - pad).coerceAtLeast(firstMs)
            wEnd = (maxOf(me, wEnd) + pad).coerceAtMost(lastMs)
        }
    }
    // Setting A keeps it at least 1 s before B. Setting B keeps it at least 1 s after A. Both drop
    // the cached export and widen the window if needed.
    fun datA(v: Long) { ms = v.coerceIn(firstMs, me - 1000); saved = null; widenRange() }
    fun datB(v: Long) { me = v.coerceIn(ms + 1000, lastMs); saved = null; widenRange() }
    // The keyframe time is computed on the IO dispatcher. It is kept only if it still falls
    // between firstMs and B minus 1 s, where B is read after that work finishes.
    fun snapStart() = scope.launch {
        val ses = session
        val s = withContext(Dispatchers.IO) { ClipExporter.snapKeyframe(ctx, ses, ms) }
        if (firstMs <= s && s <= me - 1000) ms = s
    }
    // Example: quick(25000, 5000) with center 60000 sets A to 35000 and B to 65000, a 30 s clip,
    // then snaps A.
    fun quick(pre: Long, post: Long) { ms = (centerMs - pre).coerceAtLeast(firstMs); me = (centerMs + post).coerceIn(1000 + ms, lastMs); saved = null; widenRange(); snapStart() }

    fun ensureSaved(then: (DaXuat) -> Unit) {
        // A cached export is reused directly, and taps during an export are ignored.
        saved?.let { then(it); return }
        if (saving) return
        // Requires the estimate plus 5% plus 700 MiB free in cacheDir. A 100 MiB estimate needs
        // about 805 MiB.
        if (ctx.cacheDir.usableSpace < estimated / 20 + estimated + 700L * 1024 * 1024) { hint = I18n.s.ccNoSpaceFmt.format(formatBytes(estimated)); return }
        saving = true; hint = I18n.s.ccExporting
        // The session, A and B are captured before launching, so the export uses the range as it
        // was when tapped.
        val ses = session; val mIn = ms; val mOut = me
        scope.launch {
            val x = withContext(Dispatchers.IO) {
                // Progress is posted back to scope and ignored once saving has ended.
                exportToLibrary(ctx, ses, mIn, mOut) { p -> scope.launch { if (saving) hint = "${I18n.s.ccExporting} $p%" } }
            }
            saving = false
            if (x == null) { hint = I18n.s.ccFail }
            else { saved = x; hint = if (x.clip != null) I18n.s.ccSaved else I18n.s.ccLongNotSavedFmt.format(ClipShare.TTL_MIN); then(x) }
        }
    }

    Column(Modifier.fillMaxSize().background(BG)) {
        // Tiêu đề
        Row(Modifier.fillMaxWidth().background(BAR).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(I18n.s.ccTitle, color = TXT, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // Falls back to "p1 vs p2" when the session title is blank.
            Text(session.title.ifBlank { "${session.p1} vs ${session.p2}" }, modifier = Modifier.weight(1f), color = DIM, fontSize = 15.sp, maxLines = 1)
            Text(I18n.s.ccEstFmt.format(formatBytes(estimated)), color = DIM, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(formatDuration(me - ms), color = Color(0xFFFACC15), fontSize = 20.sp, fontWeight = FontWeight.Black)
            Btn(I18n.s.close, CHIP, TXT, onClick = onClose)
        }
        // Video xem trước (loop trong cửa sổ cắt)
        Box(Modifier.fillMaxWidth().weight(1f).background(Color.Black), contentAlignment = Alignment.Center) {
            // Inflates PlayerView from a layout resource and binds it to the shared player.
            AndroidView(factory = { c2 -> (LayoutInflater.from(c2)
                .inflate(vn.bririnix.referee.R.layout.review_player, null) as PlayerView).apply { setPlayer(player) } },
                modifier = Modifier.fillMaxSize())
            Text(I18n.s.ccPreview, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                .clip(RoundedCornerShape(8.dp)).background(VIOLET.copy(alpha = 0.9f)).padding(horizontal = 10.dp, vertical = 5.dp),
                color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The hint overlay sits centered over the video.
            if (hint.isNotEmpty()) Text(hint, modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .background(Color(0xCC000000)).padding(horizontal = 20.dp, vertical = 12.dp),
                color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
        // Thanh cắt: dải cửa sổ + 2 tay cầm A/B
        TrimBar(rangeStart = wStart, span = span, selStart = ms, selEnd = me, marker = centerMs,
            onDrag = { handle, v -> val lo = maxOf(firstMs, wStart); val hi = minOf(lastMs, wEnd); if (handle == 0) ms = v.coerceIn(lo, (me - 1000).coerceAtLeast(lo)) else me = v.coerceIn((ms + 1000).coerceAtMost(hi), hi); saved = null },
            onDragEnd = { handle -> if (handle == 0) snapStart() })
        // Nút nhanh + tinh chỉnh
        Row(Modifier.fillMaxWidth().background(BAR).horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The three quick buttons give 15 s, 30 s and 60 s clips, each weighted toward the
            // time before the center.
            Btn(I18n.s.ccQuick15, CHIP, TXT) { quick(DEF_PRE, DEF_POST) }
            Btn(I18n.s.ccQuick30, CHIP, TXT) { quick(25_000L, 5_000L) }
            Btn(I18n.s.ccQuick60, CHIP, TXT) { quick(50_000L, 10_000L) }
            // Shown only when khoangSeri found a high_run range that contains the center.
            seri?.let { (st0, ed0) ->
                Btn(I18n.s.ccQuickSeri, Color(0xFF15803D), Color.White) {
                    ms = st0.coerceIn(firstMs, (lastMs - 1000).coerceAtLeast(firstMs))
                    me = ed0.coerceIn(ms + 1000, lastMs.coerceAtLeast(ms + 1000))
                    saved = null; widenRange(); snapStart()
                }
            }
            Btn(I18n.s.ccWholeMatch, VIOLET, Color.White) {
                // Selects the whole session, with B kept at least 1 s after firstMs, and opens the
                // window to the full session. A is not snapped to a keyframe.
                ms = firstMs; me = lastMs.coerceAtLeast(firstMs + 1000)
                saved = null
                wStart = firstMs; wEnd = lastMs
            }
            Box(Modifier.width(14.dp))
            // Shows or hides the fine-tune row.
            Btn(if (fine) "✕" else I18n.s.ccFine, if (fine) VIOLET else CHIP, TXT) { fine = !fine }
        }
        if (fine) Row(Modifier.fillMaxWidth().background(BG).horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("A", color = DIM, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // A nudges snap A to a keyframe afterward. B nudges below do not snap.
            Btn("−10s", CHIP, TXT) { datA(ms - 10_000); snapStart() }
            Btn("−1s", CHIP, TXT) { datA(ms - 1000); snapStart() }
            Btn("+1s", CHIP, TXT) { datA(ms + 1000); snapStart() }
            Btn("+10s", CHIP, TXT) { datA(ms + 10_000); snapStart() }
            Box(Modifier.width(14.dp))
            Text("B", color = DIM, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Btn("−10s", CHIP, TXT) { datB(me - 10_000) }
            Btn("−1s", CHIP, TXT) { datB(me - 1000) }
            Btn("+1s", CHIP, TXT) { datB(me + 1000) }
            Btn("+10s", CHIP, TXT) { datB(me + 10_000) }
            Box(Modifier.width(14.dp))
            Btn(I18n.s.ccFromStart, CHIP, TXT) { datA(firstMs); snapStart() }
            Btn(I18n.s.ccToNow, CHIP, TXT) { datB(lastMs) }
            // Đang xem cả trận → thu về quanh đoạn cắt; ngược lại mở ra cả trận
            val all = wStart <= firstMs && wEnd >= lastMs
            Btn(if (all) I18n.s.ccViewNear else I18n.s.ccViewAll, CHIP, TXT) {
                if (all) {
                    // Padding is a fifth of the selection, at least 20 s. A 60 s selection pads 20
                    // s, a 200 s one pads 40 s.
                    val pad = (((me - ms) / 5).coerceAtLeast(20_000L))
                    wStart = (ms - pad).coerceAtLeast(firstMs); wEnd = (me + pad).coerceAtMost(lastMs)
                } else { wStart = firstMs; wEnd = lastMs }
            }
        }
        // Xuất: QR / chia sẻ / lưu máy + trạng thái
        Row(Modifier.fillMaxWidth().background(BAR).windowInsetsPadding(WindowInsets.navigationBarsIgnoringVisibility).padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // QR tải clip (cần mạng LAN)
            Btn(if (saving) I18n.s.ccExporting else I18n.s.ccQr, GREEN, Color.White, big = true) {
                // The QR dialog needs a non-null link from ClipShare.linkFor, which gets a null
                // clip id when the export was too large to store. Without a link, the no-LAN hint
                // is shown.
                ensureSaved { x -> val lk = ClipShare.linkFor(x.file, ctx, x.clip?.id)
                    if (lk != null) link = lk else hint = I18n.s.ccNoLan }
            }
            // Chia sẻ qua hệ thống
            Btn(I18n.s.ccShare, BLUE, Color.White, big = true) { ensureSaved { x -> ClipExporter.share(ctx, x.file, I18n.s.rpShareTitle) } }
            // Lưu vào thư viện máy
            Btn(I18n.s.ccSaveDevice, CHIP, TXT, big = true) { ensureSaved { x ->
                scope.launch {
                    // Copies on the IO dispatcher, titled from the current session and the current
                    // A.
                    val ok = withContext(Dispatchers.IO) { saveToGallery(ctx, x.file, autoTitle(session, ms)) }
                    hint = if (ok) I18n.s.ccSaved else I18n.s.ccFail
                } } }
            Box(Modifier.weight(1f))
            // Shows one of three states: not exported yet, stored in the library, or exported but
            // not stored.
            Text(when { saved == null -> I18n.s.ccStartSnap; saved?.clip != null -> I18n.s.ccInLibrary
                else -> I18n.s.ccLongNotSavedFmt.format(ClipShare.TTL_MIN) },
                color = DIM, fontSize = 12.sp, maxLines = 2)
        }
    }
    // The dialog stays while link is set, and dismissing it clears link.
    link?.let { lk -> ClipDownloadDialog(lk.url, lk.token) { link = null } }
}

/** Dải toàn cục: nền cửa sổ, vùng cắt sáng, 2 tay cầm A/B, vạch tâm. Kéo tay cầm gần nhất. */
@Composable
private fun TrimBar(rangeStart: Long, span: Long, selStart: Long, selEnd: Long, marker: Long,
                    onDrag: (handle: Int, value: Long) -> Unit, onDragEnd: (handle: Int) -> Unit) {
    // dragging is 0 for A and 1 for B. The pointerInput block is keyed only on rangeStart and
    // span, so it reads the selection through rememberUpdatedState. The caller clamps values to
    // the visible window and snaps A when its drag ends.
    var dragging by remember { mutableStateOf(0) }
    val curStart by rememberUpdatedState(selStart)
    val curEnd by rememberUpdatedState(selEnd)
    Box(Modifier.fillMaxWidth().height(72.dp).background(BG).pointerInput(rangeStart, span) {
        // A drag grabs the handle nearest the touch, with ties going to A, and reports the touch
        // position at once. A position x maps to rangeStart + x / width × span. For example, 500
        // px of 1000 with span 135000 gives rangeStart + 67500.
        detectHorizontalDragGestures(
            onDragStart = { off -> val w = size.width.toFloat()
                val ax = ((curStart - rangeStart).toFloat() / span) * w; val bx = ((curEnd - rangeStart).toFloat() / span) * w
                dragging = if (abs(off.x - ax) <= abs(off.x - bx)) 0 else 1
                onDrag(dragging, rangeStart + ((off.x / w) * span).toLong()) },
            onDragEnd = { onDragEnd(dragging) },
            onHorizontalDrag = { ch, _ -> val w = size.width.toFloat()
                onDrag(dragging, rangeStart + (((ch.position.x / w)) * span).toLong()) })
    }, contentAlignment = Alignment.TopStart) {
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width; val h = size.height
            val barH = h * 0.34f; val y = h * 0.28f
            // Maps a time to an x position. Handles and the center line are clamped to the bar
            // edges when they fall outside the window.
            fun xOf(t: Long) = ((t - rangeStart).toFloat() / span) * w
            drawRect(CHIP, Offset(0f, y), Size(w, barH))
            val ax = xOf(selStart).coerceIn(0f, w); val bx = xOf(selEnd).coerceIn(0f, w)
            // The selected stripe is at least 2 px wide, so a tiny selection stays visible.
            drawRect(VIOLET, Offset(ax, y), Size((bx - ax).coerceAtLeast(2f), barH))
            val mx = xOf(marker).coerceIn(0f, w)
            drawRect(Color(0xFFFACC15), Offset(mx - 2f, y - 8f), Size(4f, barH + 16f))
            listOf(ax, bx).forEach { hx -> drawRect(Color.White, Offset(hx - 9f, y - 14f), Size(18f, barH + 28f)) }
        }
        // The A and B labels stay in the corners and do not follow the handles.
        Text("A", modifier = Modifier.align(Alignment.BottomStart).padding(start = 6.dp, bottom = 2.dp),
            color = TXT, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text("B", modifier = Modifier.align(Alignment.BottomEnd).padding(end = 6.dp, bottom = 2.dp),
            color = TXT, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun Btn(label: String, bg: Color, fg: Color, big: Boolean = false, onClick: () -> Unit) {
    // Large buttons are 56 dp tall with wider padding, and normal ones are 44 dp.
    Box(Modifier.height(if (big) 56.dp else 44.dp).clip(RoundedCornerShape(12.dp)).background(bg)
        .clickable(onClick = onClick).padding(horizontal = if (big) 20.dp else 12.dp),
        contentAlignment = Alignment.Center) {
        Text(label, color = fg, fontSize = (if (big) 17 else 14).sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** Dưới 1 phút theo ccLenFmt, còn lại ⏱ m:ss hoặc ⏱ h:mm:ss. */
private fun formatDuration(ms: Long): String {
    val s = ms / 1000.0
    // Under 60 s, the fractional seconds go through ccLenFmt.
    if (s < 60) return I18n.s.ccLenFmt.format(s)
    val t = ms / 1000
    // 3725000 ms gives "⏱ 1:02:05", and 95000 ms gives "⏱ 1:35".
    return if (t >= 3600) "⏱ %d:%02d:%02d".format(t / 3600, (t % 3600) / 60, t % 60)
    else "⏱ %d:%02d".format(t / 60, t % 60)
}

/**
 * Sizes of 1 GiB and up show one decimal place. MB values are truncated to whole MiB. Below 1 MiB,
 * KB has a floor of 1, so 0 bytes shows "1 KB".
 */
private fun formatBytes(b: Long): String = when {
    b >= 1024L*1024*1024 -> "%.1f GB".format(b / (1024.0*1024.0*1024.0))
    b >= 1024L*1024 -> "%d MB".format(b / (1024*1024))
    else -> "%d KB".format((b / 1024).coerceAtLeast(1))
}

/**
 * Xuất đoạn [from, to] của phiên vào kho clip (file + SavedClip).
 * File trên 200MB chỉ được trả về, không vào kho. Lỗi → null.
 */
internal fun exportToLibrary(ctx: Context, s: RecSession, from: Long, to: Long,
                            onProgress: (Int) -> Unit): DaXuat? {
    // The 12-character id names both the temporary export and the stored file.
    val id = UUID.randomUUID().toString().take(12)
    // An exception or a null result from the exporter makes the whole export fail.
    val tmp = runCatching { ClipExporter.export(ctx, s, from, to, "cut_$id", onProgress) }.getOrNull() ?: return null
    // A file larger than ClipStore.THU_VIEN_TOI_DA_BYTE is returned where it is, with a null clip,
    // and is not registered.
    if (tmp.length() > ClipStore.THU_VIEN_TOI_DA_BYTE) return DaXuat(tmp, null)   // quá lớn: không vào kho
    val dst = File(ClipStore.dir(ctx), "$id.mp4")
    // Tries a rename first, then falls back to copy and delete. Any exception counts as not moved.
    val moved = runCatching { if (!tmp.renameTo(dst)) { tmp.copyTo(dst, overwrite = true); tmp.delete() } ; true }
        .getOrDefault(false)
    if (!moved || !dst.exists()) return null
    // The library record is added only after the file sits in the clip directory.
    val clip = SavedClip(id, s.id, s.matchId,
        autoTitle(s, from), from, to,
        System.currentTimeMillis(), dst.name,
        dst.length())
    ClipStore.add(ctx, clip)
    return DaXuat(dst, clip)
}

/** Khoảng của seri (highlight "high_run") chứa tâm [centerMs], nếu có. */
private fun khoangSeri(s: RecSession, centerMs: Long): Pair<Long, Long>? =
    s.clipsInRange().lastOrNull { it.trigger == "high_run" && centerMs in it.fromMs..it.toMs }?.let { it.fromMs to it.toMs }

/** Tên tự sinh: tiêu đề phiên (hoặc "p1 vs p2") · giờ bắt đầu. */
private fun autoTitle(s: RecSession, from: Long): String {
    // from is formatted as epoch milliseconds in the device time zone. Locale.US fixes the digit
    // style.
    val t = SimpleDateFormat("HH:mm", Locale.US).format(Date(from))
    // Uses the session title, then "p1 vs p2", then a fixed name if both are blank.
    val who = s.title.ifBlank { "${s.p1} vs ${s.p2}" }.trim().ifBlank { "GIKIDI" }
    return "$who · $t"
}

/** Copy file vào MediaStore (Movies/GIKIDI). */
private fun saveToGallery(ctx: Context, src: File, title: String): Boolean = runCatching {
    // Each run of non-alphanumeric characters becomes one underscore, capped at 40 characters. "An
    // vs Binh · 14:05" becomes "An_vs_Binh_14_05".
    val safe = title.replace(Regex("[^A-Za-z0-9]+"), "_").take(40)
    // The millisecond timestamp keeps repeated saves of the same title from sharing a name.
    val name = "GIKIDI_${safe}_${System.currentTimeMillis()}.mp4"
    val values = ContentValues().apply {
        put(MediaStore.Video.Media.DISPLAY_NAME, name)
        put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // From API 29, the entry goes under Movies and is marked pending, so other apps do not see
        // it until the pending flag is cleared after the copy.
        if (Build.VERSION.SDK_INT >= 29) {
            put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/GIKIDI")
            put(MediaStore.Video.Media.IS_PENDING, 1)
        }
    }
    val resolver = ctx.contentResolver
    // A null insert, a null output stream or any thrown exception makes the function return false.
    val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return@runCatching false
    resolver.openOutputStream(uri)?.use { out -> src.inputStream().use { it.copyTo(out, 65536) } } ?: return@runCatching false
    if (Build.VERSION.SDK_INT >= 29) {
        values.clear(); values.put(MediaStore.Video.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }
    true
}.getOrDefault(false)
