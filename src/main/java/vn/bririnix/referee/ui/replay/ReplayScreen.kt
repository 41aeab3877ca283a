/*
 * Lists local recording sessions, split into those of the given match and all others, and plays an
 * opened session as one continuous timeline across its segment files. ReplayPlayer gives ExoPlayer
 * one media item per segment and builds cum, the start offset of each segment, which seekGlobal
 * and the position poll use to convert between the joined timeline and (item index, offset). The
 * timeline canvas and highlight chips map clip, marker and jump times through timelineMsOf before
 * placing or seeking. SessionCard pins or deletes a session on disk and then asks the caller to
 * reload the list.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import android.view.LayoutInflater
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.local.HighlightTriggers
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecMarker
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.ui.camera.TaoPlayer
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.scorepad.recTimelineTapGestures


/**
 * Xem lại bản ghi trong máy: danh sách buổi (trận này / khác), mở một buổi để phát cả timeline,
 * mốc và highlight (bấm để tua, 📤 xuất vào kho clip, 📲 QR). [fromMs] là giờ cần tua tới (-1: đầu buổi).
 */
@Composable
fun ReplayScreen(matchId: String, sessionId: String?, fromMs: Long, onClose: () -> Unit) {
    val ctx = LocalContext.current
    // Read from disk once. Later pins, deletions or clean-ups show only after the list is
    // reloaded.
    val sessions = remember { mutableStateOf(RecStore.list(ctx)) }
    // An id that fails to load, or a session with no segments, opens the list instead of an empty
    // player.
    val open = remember { mutableStateOf(sessionId?.let { loadRecSession(ctx, it) }?.takeIf { it.segments.isNotEmpty() }) }
    // A negative value means no seek, so playback starts at the beginning of the session.
    val jumpTo = remember { mutableLongStateOf(fromMs) }
    val cur = open.value
    // Going back clears the open session and reloads the list, so changes made on disk become
    // visible.
    if (cur != null) ReplayPlayer(cur, jumpTo) { open.value = null; RefreshSessionsAction(ctx, sessions)() }
    else Column(Modifier.fillMaxSize().background(BG)) {
        Row(Modifier.fillMaxWidth().background(BAR).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(I18n.s.rpTitle, color = TXT, fontSize = 22.sp, fontWeight = FontWeight.Black)
            // Shows the size of all recordings against the free space left on the recording
            // volume.
            Text(I18n.s.rpUsageFmt.format(RecStore.fmtBytes(RecStore.totalBytes(ctx)), RecStore.fmtBytes(RecStore.freeBytes(ctx))),
                modifier = Modifier.weight(1f), color = DIM, fontSize = 15.sp)
            RpBtn(I18n.s.close, CHIP, TXT, onClose)
        }
        if (sessions.value.isEmpty()) Text(I18n.s.rpEmpty, Modifier.padding(24.dp), color = TXT, fontSize = 17.sp)
        // Both parts keep RecStore.list's newest-first order.
        val (mine, others) = sessions.value.partition { it.matchId == matchId }
        LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A section and its header appear only when that section has sessions.
            for ((tieuDe, list) in listOf(I18n.s.rpCurrent to mine, I18n.s.rpOthers to others)) if (list.isNotEmpty()) {
                item { Text(tieuDe, color = DIM, fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                items(list.size, ReplayItemKeyOf({ (it as RecSession).id }, list), ReplayItemContentTypeOf(NullContentType, list)) {
                    SessionItemContent(list, ctx, open, jumpTo, sessions)(this, it)
                }
            }
        }
    }
}

/** Một buổi trong danh sách: xem, ghim, xoá (bấm hai lần). [onDismiss] đọc lại danh sách. */
@Composable
internal fun SessionCard(session: RecSession, onOpen: () -> Unit, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // Keyed on the session id, so an armed delete does not carry over to a different session.
    var xacNhan by remember(session.id) { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BAR).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f)) {
            Text(session.title.ifBlank { "${session.p1} vs ${session.p2}" }, color = TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text("${RecStore.fmtDur(session.durMs)} · ${RecStore.fmtBytes(session.bytes)}", color = DIM, fontSize = 14.sp)
        }
        RpBtn(I18n.s.rpWatch, Color(0xFF2563EB), Color.White, onOpen)
        RpBtn(if (session.pinned) I18n.s.rpUnpin else I18n.s.rpPin, CHIP, TXT) {
            // Saves a copy with pinned flipped. RecStore.gc skips pinned sessions when it frees
            // space.
            RecStore.save(ctx, session.copy(pinned = !session.pinned)); onDismiss() }
        RpBtn(if (xacNhan) I18n.s.rpDeleteConfirm else I18n.s.rpDelete, Color(0xFFB91C1C), Color.White) {
            // The first press only arms. The second removes the whole session folder, including
            // session.json, then reloads.
            if (!xacNhan) xacNhan = true else { RecStore.dir(ctx, session.id).deleteRecursively(); onDismiss() } }
    }
}

@androidx.annotation.OptIn(UnstableApi::class)
@Composable
private fun ReplayPlayer(session: RecSession, jumpTo: MutableLongState, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built again only when the session id changes. Items follow the stored segment order.
    val player = remember(session.id) { TaoPlayer.build(ctx).apply {
        setMediaItems(session.segments.map { ReviewPaneSegmentItem.itemOf(ctx, session, it) }) } }
    DisposableEffect(player) { ReplayPlayerDisposer(player) }
    val total = session.durMs
    // Mốc bắt đầu của từng segment trên timeline ghép
    val cum = remember(session.id) { var acc = 0L; session.segments.map { val s0 = acc; acc += it.durMs; s0 } }
    val pos = remember { mutableLongStateOf(0L) }
    val hint = remember { mutableStateOf("") }
    val qrShareUrl = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(player) {
        // The seek runs before prepare, so playback starts at the target. jumpTo holds a recording
        // time, which is converted to timeline ms first.
        if (jumpTo.longValue >= 0) seekGlobal(total, cum, player, pos, hint, session.timelineMsOf(jumpTo.longValue))
        player.prepare(); player.play()
        // Updates only while playing, so when paused pos keeps the value of the last seek.
        // Position is cum of the current item plus the offset within it.
        while (true) { delay(250)
            if (player.isPlaying) pos.longValue = (cum.getOrNull(player.currentMediaItemIndex) ?: 0L) + player.currentPosition }
    }
    Column(Modifier.fillMaxSize().background(BG)) {
        Row(Modifier.fillMaxWidth().background(BAR).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            RpBtn(I18n.s.rpBackList, CHIP, TXT, onBack)
            Text(session.title.ifBlank { "${session.p1} vs ${session.p2}" }, Modifier.weight(1f), color = TXT, fontSize = 17.sp, maxLines = 1)
            Text("${RecStore.fmtDur(pos.longValue)} / ${RecStore.fmtDur(total)}", color = DIM, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Box(Modifier.fillMaxWidth().weight(1f).background(Color.Black), contentAlignment = Alignment.Center) {
            AndroidView(factory = { c2 -> (LayoutInflater.from(c2)
                .inflate(vn.bririnix.referee.R.layout.review_player, null) as PlayerView).apply { setPlayer(player) } },
                modifier = Modifier.fillMaxSize())
            if (hint.value.isNotEmpty()) Text(hint.value, Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xCC000000))
                .padding(horizontal = 20.dp, vertical = 12.dp), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // Timeline: bấm để tua
        Canvas(Modifier.fillMaxWidth().height(36.dp).pointerInput(total) {
            // Taps pass a timeline position to seekGlobal. Keying on total rebuilds the gesture
            // handler when the length changes.
            recTimelineTapGestures({ seekGlobal(total, cum, player, pos, hint, it) }, total)
        }) { ReplayTimelineDraw(total, pos, hint, session)(this) }
        LazyRow(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ReplayHighlightChips(session.clipsInRange(), session, total, cum, player, pos, hint, scope, ctx, qrShareUrl)(this)
        }
    }
    // The dialog shows while a URL is set. Its name is the last path segment without its
    // extension, so ".../abc123.mp4" gives "abc123". Dismissing clears the URL.
    qrShareUrl.value?.let { u -> ClipDownloadDialog(u, u.substringAfterLast('/').substringBefore('.')) { qrShareUrl.value = null } }
}

/** Tua tới [at] trên timeline ghép (0..[total]) và ghi lại vị trí. */
internal fun seekGlobal(total: Long, cum: List<Long>, player: ExoPlayer, pos: MutableLongState, hint: MutableState<String>, at: Long) {
    // The target is clamped into 0..total, so taps or jumps outside the range land at the ends.
    val t = at.coerceIn(0L, total)
    // Picks the last segment starting at or before t. With cum 0, 60000, 105000 and t=70000, i=1
    // and the offset is 10000. With an empty cum, i=-1 is raised to 0.
    val i = cum.indexOfLast { it <= t }.coerceAtLeast(0)
    player.seekTo(i, t - (cum.getOrNull(i) ?: 0L))
    // pos is set at once, because the poll only updates it while playing. Any shown hint is
    // cleared.
    pos.longValue = t; hint.value = ""
}

internal fun setHint(hint: MutableState<String>, text: String) { hint.value = text }

internal fun setQrShareUrl(qrShareUrl: MutableState<String?>, url: String) { qrShareUrl.value = url }

/** Các chip highlight của buổi. */
internal fun highlightChipsContent(clips: List<RecClip>, session: RecSession, total: Long, cum: List<Long>, player: ExoPlayer,
                                   pos: MutableLongState, hint: MutableState<String>, scope: CoroutineScope, ctx: Context,
                                   qrShareUrl: MutableState<String?>, list: LazyListScope): Any? = list.items(clips.size,
    ReplayItemKeyOf({ (it as RecClip).id }, clips), ReplayItemContentTypeOf(NullContentType, clips),
    ReplayPlayerItem(clips, session, total, cum, player, pos, hint, scope, ctx, qrShareUrl))

/** Vẽ timeline: dải highlight, vạch mốc (theo giờ), vị trí đang phát. */
internal fun drawReplayTimeline(total: Long, pos: MutableLongState, hint: MutableState<String>, session: RecSession, scope: DrawScope): Any? = with(scope) {
    drawRect(CHIP)
    // With no duration, only the background is drawn, which also avoids dividing by zero in x.
    if (total <= 0) return@with null
    // Maps timeline ms linearly to pixels across the canvas width.
    fun x(ms: Long) = size.width * ms / total
    for (c in session.clipsInRange()) {
        val a = x(session.timelineMsOf(c.fromMs))
        // Each band is at least 3 px wide, so very short clips stay visible. Half alpha lets
        // markers show through.
        drawRect(Color(HighlightTriggers.cfg(c.trigger).color).copy(alpha = 0.5f), Offset(a, 0f), Size((x(session.timelineMsOf(c.toMs)) - a).coerceAtLeast(3f), size.height))
    }
    for (m in session.markersInRange().sortedWith(MarkerAtMsComparator<RecMarker>()))
        // Each marker is a 4 px bar centred on its time, in its trigger colour.
        drawRect(Color(HighlightTriggers.cfg(m.type).color), Offset(x(session.timelineMsOf(m.atMs)) - 2f, 0f), Size(4f, size.height))
    // The 3 px white playhead is drawn last, so it stays on top of bands and markers.
    drawRect(Color.White, Offset(x(pos.longValue) - 1.5f, 0f), Size(3f, size.height))
}

/** Nhãn của trigger highlight. */
internal fun rpTrigLabel(trigger: String): String = when (trigger) {
    "dispute" -> I18n.s.hlDispute
    "match_end" -> I18n.s.hlMatchEnd
    else -> HighlightTriggers.cfg(trigger).label
}

@Composable
internal fun RpBtn(label: String, bg: Color, fg: Color, onClick: () -> Unit) {
    // Fixed 44 dp height with a single-line label, so buttons in a row line up.
    Box(Modifier.height(44.dp).clip(RoundedCornerShape(12.dp)).background(bg).clickable(onClick = onClick)
        .padding(horizontal = 12.dp), contentAlignment = Alignment.Center) {
        Text(label, color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}
