/*
 * Plays back one recorded session for an in-match check and lets the referee scrub through it on a
 * time strip. The session is loaded from RecStore and its segment files are queued as one
 * playlist. A single epoch-millisecond position, `cur`, is what the rest of the screen reads. tua
 * turns `cur` into a segment index plus an offset for the player, and a 250 ms loop turns the
 * player's index and position back into `cur`. The strip's window [tu, den] comes from the live
 * edge and the chosen scope, and the same bounds both map taps to times and feed the drawing call;
 * reviewPaneDraw paints such a strip into a DrawScope.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.local.HighlightTriggers
import vn.bririnix.referee.data.local.RecMarker
import vn.bririnix.referee.data.local.RecSegment
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.ui.camera.TaoPlayer
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Used for the anchor line, the selected scope chip and the "from" badge, so all three read as one
 * colour.
 */
private val AMBER = Color(0xFFF59E0B)

internal object ReviewPaneSegmentItem {
    // Builds a file URI from the path RecStore.segFile returns, so the player reads the segment
    // straight from disk.
    fun itemOf(ctx: Context, s: RecSession, seg: RecSegment): MediaItem =
        MediaItem.fromUri(RecStore.segFile(ctx, s, seg).toURI().toString())
}

/**
 * Xem lại trong trận (check VAR) trên bản ghi [sessionId]: phát từ [startEpochMs], timeline trong phạm vi
 * 3 phút / 15 phút / cả trận tính tới [liveEdgeEpochMs], vạch [anchorMs] (lúc bấm kiểm tra) và các mốc.
 * Bấm timeline để tua ([onSeek] nhận giờ mới); ghi tranh chấp, cắt clip (khi [enabled]), to/thu nhỏ
 * ([overlay] = đang toàn màn hình), chơi tiếp ([onCloseLive]).
 */
@androidx.annotation.OptIn(UnstableApi::class)
@Composable
fun ReviewPane(
    sessionId: String, anchorMs: Long, liveEdgeEpochMs: Long, startEpochMs: Long, overlay: Boolean,
    onEnterFull: () -> Unit, onSeek: (Long) -> Unit, onMarkDispute: (Long) -> Unit,
    onCutRequest: (String, Long) -> Unit, onCloseLive: () -> Unit,
    modifier: Modifier = Modifier, enabled: Boolean = true,
) {
    val ctx = LocalContext.current
    // Keyed on sessionId: a new session id reloads, while recompositions for the same id reuse the
    // loaded value.
    val s = remember(sessionId) { RecStore.load(ctx, sessionId) }
    // Every later step indexes `segs` (segs[i] after coerceAtLeast(0)), so with no session or no
    // segments the pane returns here, before any player is built.
    if (s == null || s.segments.isEmpty()) {
        Column(modifier.background(Color.Black), Arrangement.Center, Alignment.CenterHorizontally) {
            Text(I18n.s.rvNoRec, color = TXT, fontSize = 17.sp)
            RpBtn(I18n.s.rvResume, CHIP, TXT, onCloseLive)
        }
        return
    }
    val segs = s.segments
    // Remembered per session. EXACT seeking makes a timeline tap land on the requested position
    // rather than on a nearby sync frame.
    val player = remember(sessionId) { TaoPlayer.build(ctx).apply { setSeekParameters(SeekParameters.EXACT) } }
    // Cleanup of the player when it leaves composition is handed to ReviewPanePlayerDisposable.
    DisposableEffect(player) { ReviewPanePlayerDisposable(player) }
    // Start position is clamped into the recording. A startEpochMs earlier than firstMs starts at
    // firstMs, and one later than lastMs starts at lastMs.
    var cur by remember(sessionId) { mutableLongStateOf(startEpochMs.coerceIn(s.firstMs, s.lastMs)) }
    // Not keyed on the session, so the chosen scope survives a change of sessionId.
    var phamVi by remember { mutableStateOf(PhamVi.BA_PHUT) }
    var hint by remember { mutableStateOf("") }
    // Finds the last segment starting at or before the clamped time. indexOfLast gives -1 when
    // none does, hence coerceAtLeast(0). The offset is clamped to the segment length, so a time in
    // a gap seeks to the end of the earlier segment. Example: segments start at 1000 (dur 5000)
    // and 7000; t=6500 gives i=0 and offset 5500, clamped to 5000.
    fun tua(t: Long) {
        cur = t.coerceIn(s.firstMs, s.lastMs)
        val i = segs.indexOfLast { it.startMs <= cur }.coerceAtLeast(0)
        player.seekTo(i, (cur - segs[i].startMs).coerceIn(0L, segs[i].durMs))
    }
    LaunchedEffect(player) {
        // The playlist must be set before tua, because seekTo addresses an index into it.
        player.setMediaItems(reviewPaneItems1(segs, ctx, s))
        tua(cur); player.prepare(); player.play()
        // Runs until the effect is cancelled. It only reads back while playing, so a position set
        // by a tap while paused is not overwritten.
        while (true) { delay(250)
            if (player.isPlaying) segs.getOrNull(player.currentMediaItemIndex)?.let { cur = it.startMs + player.currentPosition } }
    }
    // Keyed on the hint text, so a new message restarts the 2.2 s timer. Clearing it relaunches
    // the effect, which then does nothing.
    LaunchedEffect(hint) { if (hint.isNotEmpty()) { delay(2200); hint = "" } }
    // Dải timeline: phạm vi tính lùi từ mép trực tiếp, không trước đầu bản ghi
    val den = liveEdgeEpochMs.coerceIn(s.firstMs + 1000, maxOf(s.lastMs, s.firstMs + 1000))
    // A scope with ms == 0 shows the whole recording. Otherwise the window reaches back from den
    // and never starts before firstMs. Example: ms=180000 with den=firstMs+100000 gives
    // tu=firstMs.
    val tu = if (phamVi.ms == 0L) s.firstMs else (den - phamVi.ms).coerceAtLeast(s.firstMs)
    val tm = rememberTextMeasurer()
    val nhan = TextStyle(color = DIM, fontSize = 11.sp)
    val nhanMoc = TextStyle(color = TXT, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    Column(modifier.background(Color.Black)) {
        Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            AndroidView(factory = { c2 -> (LayoutInflater.from(c2)
                .inflate(vn.bririnix.referee.R.layout.review_player, null) as PlayerView).apply { setPlayer(player) } },
                modifier = Modifier.fillMaxSize())
            // Whole seconds from cur back to the anchor. Under 60 it uses the seconds format,
            // otherwise whole minutes: 125000 ms gives 125 s and so 2 min. A cur after the anchor
            // gives a negative count, which takes the seconds branch.
            Text("${I18n.s.rvFrom} " + ((anchorMs - cur) / 1000).let { if (it < 60) I18n.s.rvAgoSecFmt.format(it) else I18n.s.rvAgoMinFmt.format(it / 60) },
                Modifier.align(Alignment.TopStart).padding(8.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xCC000000))
                    .padding(horizontal = 10.dp, vertical = 5.dp), color = AMBER, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            if (hint.isNotEmpty()) Text(hint, Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xCC000000))
                .padding(horizontal = 20.dp, vertical = 12.dp), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // Keyed on tu and den, so the tap handler restarts with the current window instead of
        // keeping old bounds. Example: width 1000, tap at x=250, tu=0, den=180000 seeks to 45000.
        // onSeek receives cur after tua has clamped it.
        Canvas(Modifier.fillMaxWidth().height(44.dp).pointerInput(tu, den) {
            detectTapGestures { o -> tua(tu + (o.x / size.width * (den - tu)).toLong()); onSeek(cur) }
        }) { ReviewPaneTimelineDraw(tu, den, cur, anchorMs, s.firstMs, s.lastMs, phamVi, tm, nhan, liveEdgeEpochMs, s.markersInRange(), nhanMoc)(this) }
        // Scrolls sideways so every button stays reachable when the pane is narrow.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            for ((p, t) in listOf(PhamVi.BA_PHUT to I18n.s.rvScope3, PhamVi.MUOI_LAM_PHUT to I18n.s.rvScope15, PhamVi.CA_TRAN to I18n.s.rvScopeAll))
                // The selected scope shows amber with black text. Tapping a chip changes tu, which
                // restarts the tap handler.
                RpBtn(t, if (p == phamVi) AMBER else CHIP, if (p == phamVi) Color.Black else TXT) { phamVi = p }
            // Marks the position being viewed, not the live time, then shows the saved hint.
            RpBtn(I18n.s.rvDispute, Color(0xFFE11D48), Color.White) { onMarkDispute(cur); hint = I18n.s.rvDisputeSaved }
            if (enabled) RpBtn(I18n.s.rvCut, Color(0xFF7C3AED), Color.White) { onCutRequest(sessionId, cur) }
            // The label follows `overlay`, but both states call onEnterFull; the caller decides
            // what toggling means.
            RpBtn(if (overlay) I18n.s.rvShrink else I18n.s.rvExpand, CHIP, TXT, onEnterFull)
            RpBtn(I18n.s.rvResume, Color(0xFF16A34A), Color.White, onCloseLive)
        }
    }
}

/** Timeline [tu, den]: nhãn hai đầu, vùng chưa ghi, các mốc, vạch lúc bấm kiểm tra và vị trí đang xem. */
internal fun reviewPaneDraw(tu: Long, den: Long, cur: Long, anchorMs: Long, firstMs: Long, lastMs: Long, phamVi: PhamVi,
                            tm: TextMeasurer, nhan: TextStyle, liveEdgeEpochMs: Long, markers: List<*>, nhanMoc: TextStyle,
                            scope: DrawScope): Any = with(scope) {
    // At least 1 to avoid dividing by zero. x maps times linearly, so a time outside [tu, den]
    // lands outside the canvas width.
    val span = (den - tu).coerceAtLeast(1L)
    fun x(t: Long) = size.width * (t - tu) / span
    // The bottom half is the track; the top half is left for the labels and marker icons.
    drawRect(CHIP, Offset(0f, size.height / 2), Size(size.width, size.height / 2))
    // Sau mép bản ghi (chưa ghi xong) tô tối
    if (lastMs < den) drawRect(Color(0xFF111827), Offset(x(lastMs), size.height / 2), Size(size.width - x(lastMs), size.height / 2))
    // Markers arrive untyped, so only RecMarker items inside the window are drawn. Each gets a 4
    // px bar and an icon, coloured and chosen by HighlightTriggers.cfg for its type.
    for (m in markers.filterIsInstance<RecMarker>().filter { it.atMs in tu..den }) {
        drawRect(Color(HighlightTriggers.cfg(m.type).color), Offset(x(m.atMs) - 2f, size.height / 2), Size(4f, size.height / 2))
        drawText(tm, HighlightTriggers.cfg(m.type).icon, Offset(x(m.atMs) - 6f, 0f), nhanMoc)
    }
    // Full height and drawn only inside the window, so it stands out from the half-height cursor.
    if (anchorMs in tu..den) drawRect(AMBER, Offset(x(anchorMs) - 1.5f, 0f), Size(3f, size.height))
    // Drawn without a range check, so a cur outside the window is clipped off the strip.
    drawRect(Color.White, Offset(x(cur) - 2f, size.height / 2), Size(4f, size.height / 2))
    // Shows zero when the window starts at the recording start or covers the whole match.
    // Otherwise it shows how far tu lies before the live edge: a live edge 180000 ms after tu
    // gives "-" plus fmtDur(180000).
    val nhanTu = if (phamVi.ms == 0L || tu == firstMs) RecStore.fmtDur(0) else "-" + RecStore.fmtDur(liveEdgeEpochMs - tu)
    drawText(tm, nhanTu, Offset(4f, 0f), nhan)
    // Window end measured from the recording start, inset a fixed 40 px from the right edge.
    drawText(tm, RecStore.fmtDur(den - firstMs), Offset(size.width - 40f, 0f), nhan)
}
