/*
 * Lists saved replay clips, split into clips of the given match and all the others, with a looping
 * video popup and a QR download dialog. ClipLibraryScreen holds all the state: the clip snapshot,
 * the lock, the selected clip, the QR url and a transient message. It hands each ClipRow callbacks
 * that write back into that state. Rows call refresh after pin or delete, which re-reads
 * ClipStore.list. Only deleting a clip from another match is gated by the club PIN, and Btn is the
 * shared rounded button.
 */
package vn.bririnix.referee.ui.replay

import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.bririnix.referee.R
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.data.local.SavedClip
import vn.bririnix.referee.ui.camera.TaoPlayer
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.live.QrImage

private val PANEL = Color(0xFF1E293B)
private val LINE = Color(0xFF334155)
private val GREEN = Color(0xFF16A34A)
private val BLUE = Color(0xFF2563EB)
private val ROSE = Color(0xFFE11D48)

/**
 * Thư viện clip đã lưu. Clip của trận [matchId] hiện trước; clip khác phải mở
 * khoá PIN mới xoá được.
 */
@Composable
fun ClipLibraryScreen(matchId: String? = null, onClose: () -> Unit) {
    val context = LocalContext.current
    // The PIN is read once for the life of this screen. A blank PIN starts the screen unlocked, so
    // the PIN row never appears.
    val pinClub = remember { Prefs.load(context).clubPin }
    var unlocked by remember { mutableStateOf(pinClub.isBlank()) }
    var pinIn by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // This is a snapshot of the store. It changes only when a row's refresh callback reassigns it,
    // which happens after a pin toggle or a delete.
    var clips by remember { mutableStateOf(ClipStore.list(context)) }
    var qrUrl by remember { mutableStateOf<String?>(null) }
    var selected by remember { mutableStateOf<SavedClip?>(null) }
    var msg by remember { mutableStateOf("") }

    // The effect is keyed on the text, so each new message restarts the 2200 ms timer. Assigning
    // the same text again changes no state and does not restart it.
    LaunchedEffect(msg) {
        if (msg.isNotEmpty()) {
            delay(2200)
            msg = ""
        }
    }

    // A null or blank matchId leaves inMatch empty, so every clip falls into others. For example,
    // with matchId "A" and clips from A, A and B, inMatch holds two clips and others holds one.
    val inMatch = if (!matchId.isNullOrBlank()) clips.filter { it.matchId == matchId } else emptyList()
    // Membership is checked by id, so each clip appears in exactly one of the two sections.
    val others = clips.filterNot { c -> inMatch.any { it.id == c.id } }

    Column(
        Modifier
            .fillMaxSize()
            .background(BG)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Đầu trang
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(I18n.s.clTitle, color = TXT, fontSize = 26.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            Text(
                String.format(I18n.s.clUsageFmt, clips.size, RecStore.fmtBytes(ClipStore.totalBytes(context)), ClipStore.KEEP_DAYS),
                color = DIM, fontSize = 13.sp
            )
            Btn(I18n.s.close, LINE, TXT, onClose)
        }

        if (msg.isNotEmpty()) {
            Text(msg, color = Color(0xFFFACC15), fontWeight = FontWeight.Bold, fontSize = 15.sp)
        }

        // Khoá PIN — chỉ cần khi còn clip khác trận lọc (để dọn clip cũ).
        if (!unlocked && others.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedTextField(
                    value = pinIn,
                    onValueChange = { v -> pinIn = v.filter(Char::isDigit).take(10) },
                    modifier = Modifier.weight(1f),
                    label = { Text("PIN") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TXT,
                        unfocusedTextColor = TXT,
                        focusedBorderColor = BLUE,
                        unfocusedBorderColor = LINE
                    )
                )
                Btn(I18n.s.clPinUnlock, BLUE, Color.White) {
                    // This is a plain string comparison with the stored club PIN. A wrong entry
                    // keeps the screen locked and shows the wrong-PIN message.
                    if (pinIn == pinClub) {
                        unlocked = true
                        msg = ""
                    } else {
                        msg = I18n.s.clPinWrong
                    }
                }
            }
        }

        if (clips.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(I18n.s.clEmpty, color = DIM, fontSize = 18.sp, textAlign = TextAlign.Center)
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (inMatch.isNotEmpty()) {
                    item { Text(I18n.s.rpThisMatch, color = DIM, fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp)) }
                }
                // Keying by clip id keeps each row's remembered state, such as the armed delete
                // flag, attached to its clip when the list is refreshed and items shift.
                items(inMatch.size, key = { inMatch[it].id }) { i ->
                    ClipRow(
                        inMatch[i], true, { },
                        { clips = ClipStore.list(context) },
                        { qrUrl = it },
                        { selected = it },
                        { msg = it },
                        scope
                    )
                }
                if (others.isNotEmpty()) {
                    item { Text(I18n.s.rpOtherClips, color = DIM, fontSize = 13.sp) }
                }
                items(others.size, key = { others[it].id }) { i ->
                    ClipRow(
                        others[i], unlocked,
                        {
                            pinIn = ""
                            msg = I18n.s.clPinWrong
                        },
                        { clips = ClipStore.list(context) },
                        { qrUrl = it },
                        { selected = it },
                        { msg = it },
                        scope
                    )
                }
            }
        }
    }

    // Popup xem clip (Media3, phát lặp).
    selected?.let { clip ->
        val player: ExoPlayer = remember(clip.id) {
            // A player is built per clip id. When the key changes or the popup leaves composition,
            // the DisposableEffect below, which shares the same key, releases the previous player.
            TaoPlayer.build(context).apply {
                // The clip is played from its stored file through a file URI.
                setMediaItem(MediaItem.fromUri(ClipStore.fileOf(context, clip).toURI().toString()))
                // REPEAT_MODE_ONE loops the single item. With playWhenReady set after prepare,
                // playback starts as soon as the media is ready.
                repeatMode = Player.REPEAT_MODE_ONE
                prepare()
                playWhenReady = true
            }
        }
        DisposableEffect(clip.id) { onDispose { player.release() } }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xEE000000))
                .clickable { selected = null },
            contentAlignment = Alignment.Center
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(clip.title, color = TXT, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(Color.Black)
                ) {
                    // The factory runs once per view. It inflates the review_player layout as a
                    // PlayerView and attaches the remembered player.
                    AndroidView(
                        factory = { c ->
                            (LayoutInflater.from(c).inflate(R.layout.review_player, null) as PlayerView)
                                .apply { this.player = player }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // An empty fixed-height box acts as a spacer above the close button.
                Box(Modifier.height(10.dp))
                Btn(I18n.s.close, LINE, TXT) { selected = null }
            }
        }
    }

    // QR tải clip về điện thoại.
    qrUrl?.let { url ->
        Dialog(onDismissRequest = { qrUrl = null }) {
            Column(
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The share lifetime ClipShare.TTL_MIN is formatted into the heading text.
                Text(
                    String.format(I18n.s.rpQrDownloadFmt, ClipShare.TTL_MIN),
                    color = Color(0xFF0F172A), fontWeight = FontWeight.Bold, fontSize = 15.sp, textAlign = TextAlign.Center
                )
                QrImage(url, 300)
                // The raw url is also shown as text under the code.
                Text(url, color = Color(0xFF64748B), fontSize = 11.sp, textAlign = TextAlign.Center)
                Btn(I18n.s.close, LINE, Color.White) { qrUrl = null }
            }
        }
    }
}

/**
 * ClipRow draws one clip with its download-QR, share, pin and delete buttons. It reports results
 * only through the callbacks, and the whole row opens the player popup. Delete needs two taps
 * while unlocked, and calls onLocked instead while locked.
 */
@Composable
private fun ClipRow(
    clip: SavedClip,
    unlocked: Boolean,
    onLocked: () -> Unit,
    refresh: () -> Unit,
    onQr: (String) -> Unit,
    onOpen: (SavedClip) -> Unit,
    setMsg: (String) -> Unit,
    scope: CoroutineScope
) {
    val context = LocalContext.current
    // This is the per-row armed flag for the two-step delete. Nothing shown resets it to false, so
    // it stays armed until the row leaves composition.
    var arm by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(PANEL)
            .border(1.dp, LINE, RoundedCornerShape(12.dp))
            .clickable { onOpen(clip) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("🎞", fontSize = 28.sp)
        Column(Modifier.weight(1f)) {
            // Pinned clips get a pin prefix in the title.
            Text((if (clip.pinned) "📌 " else "") + clip.title, color = TXT, fontWeight = FontWeight.Bold, fontSize = 17.sp, maxLines = 1)
            // The download count is shown only when it is above zero. For example, 0 downloads
            // gives just "12s · size".
            val dl = if (clip.downloads > 0) " · " + String.format(I18n.s.clDownloadsFmt, clip.downloads) else ""
            Text(
                "${clip.durSec}s · ${RecStore.fmtBytes(clip.bytes)}$dl",
                color = DIM, fontSize = 13.sp
            )
        }
        Btn("📲", GREEN, Color.White) {
            // The clip file is registered for sharing under its id, which yields t. If urlFor
            // returns null for that value, the ccNoLan message is shown instead of the QR dialog.
            val t = ClipShare.register(ClipStore.fileOf(context, clip), context, clip.id)
            ClipShare.urlFor(t)?.let(onQr) ?: setMsg(I18n.s.ccNoLan)
        }
        Btn("📤", BLUE, Color.White) {
            ClipExporter.share(context, ClipStore.fileOf(context, clip), I18n.s.rpShareTitle)
        }
        // Ghim / bỏ ghim (không cần mở khoá).
        Btn(if (clip.pinned) "📌✕" else "📌", LINE, TXT) {
            // The toggle uses the pinned value from the current snapshot. refresh then reloads the
            // list so the label and icon reflect the new state.
            ClipStore.setPinned(context, clip.id, !clip.pinned)
            refresh()
        }
        // Xoá: khi chưa mở khoá thì gọi onLocked. Bấm 1 lần → hỏi lại (xoá hẳn không khôi phục được).
        Btn(
            if (arm) I18n.s.rpDeleteConfirm else "🗑",
            if (arm) ROSE else Color(0xFF3F1D2B),
            Color(0xFFFCA5A5)
        ) {
            // The lock check comes first, so a locked row can never become armed. When unlocked,
            // the first tap arms the button and the second tap deletes.
            if (!unlocked) {
                onLocked()
            } else if (arm) {
                // The delete runs in the screen's coroutine scope. After it, refresh reloads the
                // list and the row drops out.
                scope.launch {
                    ClipStore.delete(context, clip.id)
                    refresh()
                }
            } else {
                arm = true
            }
        }
    }
}

/**
 * Btn is a fixed 46 dp tall rounded box that is clickable over its whole area. It shows a
 * single-line bold label, and its width follows the label plus 14 dp padding on each side.
 */
@Composable
private fun Btn(label: String, bg: Color, fg: Color, onClick: () -> Unit) {
    Box(
        Modifier
            .height(46.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = fg, fontWeight = FontWeight.Bold, fontSize = 15.sp, maxLines = 1)
    }
}
