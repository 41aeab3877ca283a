/*
 * Runs an offline scoring pad for any number of players, with the players split into two columns
 * of tiles around a center pane that shows the camera, an embedded review, or the active player's
 * name when no camera is set. Scores, per-player innings, the active index, the current run and
 * the inning counter live in remembered Compose state, and addPoints, endTurn and undo are the
 * only code that changes them together; the first two push a full snapshot onto a history stack
 * before changing anything. Effects publish each board to LiveSnapshot, start LocalRecorder when a
 * camera URL is set, tick a once-per-second clock for the recording timer, and hand teardown to
 * RecorderDisposer. Boolean flags pick which full-screen view replaces the pad through early
 * returns, while the download menu, share link, completion and winner dialogs are drawn on top of
 * it.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.live.DungBangDiem
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LiveSnapshot
import vn.bririnix.referee.data.local.LoaMay
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.ReadScore
import vn.bririnix.referee.data.local.rememberLoaTat
import vn.bririnix.referee.ui.camera.CameraFullscreenOverlay
import vn.bririnix.referee.ui.camera.DelayChipsRow
import vn.bririnix.referee.ui.camera.DelayedCameraView
import vn.bririnix.referee.ui.camera.LiveCameraAuto
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.live.LiveStreamScreen
import vn.bririnix.referee.ui.replay.ClipCutScreen
import vn.bririnix.referee.ui.replay.ClipDownloadDialog
import vn.bririnix.referee.ui.replay.ClipDownloadMenu
import vn.bririnix.referee.ui.replay.ClipLibraryScreen
import vn.bririnix.referee.ui.replay.ReplayScreen
import vn.bririnix.referee.ui.replay.ReviewPane
import vn.bririnix.referee.ui.replay.rememberZoomPan
import vn.bririnix.referee.ui.setup.CameraWizard
import vn.bririnix.referee.ui.setup.RecorderDisposer
import java.util.Locale
import kotlin.math.max

/** Offline multi-player scoring screen: players in two columns, camera/info in the middle. */
@Composable
fun MultiLocalScreen(
    players: List<String>,
    targets: List<Int>, // per-player target; 0 = free counting
    onClose: () -> Unit,
    initialCameraUrl: String = "",
    cameraAudioOn: Boolean = false,
    recAuto: Boolean = true,
    recBudgetMb: Int = 2000,
    recLowQuality: Boolean = false,
    isRack: Boolean = false,
    discipline: String = "",
) {
    val s = I18n.s
    val ctx = LocalContext.current
    val n = players.size

    var camUrl by remember { mutableStateOf(initialCameraUrl.trim()) }
    val hasCamera = camUrl.isNotBlank() && camUrl != "rtsp://"
    val rec by LocalRecorder.status.collectAsState()

    // Fixed for the life of this screen from the wall clock at first composition; the same id goes
    // to LiveSnapshot, LocalRecorder.start, ReplayScreen and ClipLibraryScreen, so all of them
    // refer to one match.
    val matchId = remember { "club_multi_${System.currentTimeMillis()}" }
    // Both lists are sized to n only once, at first composition, and are indexed by player
    // position, as are the undo snapshots.
    val scores = remember { mutableStateListOf(*Array(n) { 0 }) }
    val playerInnings = remember { mutableStateListOf(*Array(n) { 0 }) }
    // activeIdx is the player whose turn it is, and diemLuot is the run that player has built in
    // the current turn (cleared by endTurn). innings starts at 1 and goes up only when the turn
    // wraps back to player 0.
    var activeIdx by remember { mutableIntStateOf(0) }
    var diemLuot by remember { mutableIntStateOf(0) }
    var innings by remember { mutableIntStateOf(1) }
    val history = remember { mutableStateListOf<IntArray>() }
    // Once a winner is picked in the finish dialog this blocks addPoints, endTurn and card
    // selection, and it shows the winner dialog.
    var winnerIdx by remember { mutableStateOf<Int?>(null) }
    var showComplete by remember { mutableStateOf(false) }
    var showReplay by remember { mutableStateOf(false) }
    // Passed to ReplayScreen and set back to -1L whenever the replay closes.
    var replayFrom by remember { mutableStateOf(-1L) }
    // A non-null reviewAt means a review is open at that time in ms. reviewFull picks the
    // full-screen overlay (true) or the center pane (false) for it.
    var reviewAt by remember { mutableStateOf<Long?>(null) }
    var reviewFull by remember { mutableStateOf(false) }
    // Session id and ms offset; a non-null value replaces the pad with ClipCutScreen until its
    // close callback clears it.
    var cutTarget by remember { mutableStateOf<Pair<String, Long>?>(null) }
    var showClips by remember { mutableStateOf(false) }
    var showDownload by remember { mutableStateOf(false) }
    // Stays true while a share coroutine runs, so the download menu can show it as busy.
    var dlBusy by remember { mutableStateOf(false) }
    var shareLink by remember { mutableStateOf<ClipShare.Link?>(null) }
    val scope = rememberCoroutineScope()
    var showLive by remember { mutableStateOf(false) }
    var showWizard by remember { mutableStateOf(false) }
    var camFull by remember { mutableStateOf(false) }
    val zoom = rememberZoomPan()
    // Toggled by tapping the center InfoCard; it shrinks the center column only when there is no
    // camera.
    var centerCompact by remember { mutableStateOf(false) }
    // Bumping this changes key(camKey) around the center camera view, so Compose drops and
    // rebuilds that view, which reconnects the stream. It is bumped on resume, by the 🔄 button and
    // by a delay change.
    var camKey by remember { mutableIntStateOf(0) }
    // Incremented every second by the loop below; the recording clock reads it so the pad
    // recomposes once per second.
    var tick by remember { mutableIntStateOf(0) }
    // Loaded from Prefs once and clamped so negatives become 0; 0 means the live camera is shown
    // instead of the delayed view.
    var delaySec by remember { mutableIntStateOf(Prefs.load(ctx).cameraDelaySec.coerceAtLeast(0)) }

    // Reload the camera stream when the screen comes back to the foreground.
    DisposableEffect(Unit) {
        // If the context is not a LifecycleOwner, no observer is added and the stream is not
        // reloaded on resume. The observer reads camUrl through the state delegate, so it sees the
        // current URL, not the one at registration.
        val owner = ctx as? LifecycleOwner
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && camUrl.isNotBlank()) camKey++
        }
        owner?.lifecycle?.addObserver(observer)
        onDispose { owner?.lifecycle?.removeObserver(observer) }
    }

    // reviewStartMs notes when a review was opened and is reset to 0 on close. reviewAnchor and
    // reviewEdge are only handed on to ReviewPane.
    var reviewStartMs by remember { mutableStateOf(0L) }
    var reviewAnchor by remember { mutableStateOf(0L) }
    var reviewEdge by remember { mutableStateOf(0L) }

    // Clearing reviewAt hides both the embedded pane and the overlay, and clearing reviewFull lets
    // the next openReview start from a known state.
    fun closeReview() {
        reviewAt = null
        reviewFull = false
        reviewStartMs = 0L
    }

    // Every review opens full screen. Both callers pass anchor = startedMs + (recSec - delaySec) *
    // 1000 and edge = startedMs + recSec * 1000; with recSec 95 and delaySec 5 that gives anchor
    // startedMs + 90000 and edge startedMs + 95000. at defaults to the anchor, 5 s before the
    // edge.
    fun openReview(anchor: Long, edge: Long, at: Long = anchor) {
        reviewStartMs = System.currentTimeMillis()
        reviewAnchor = anchor
        reviewEdge = edge
        reviewAt = at
        reviewFull = true
    }

    // Undo stack entry: active player, inning, current run, then scores and per-player innings.
    fun pushHistory() {
        // Each entry has 3 + 2n ints. For 3 players it is [active, inning, run, s0, s1, s2, i0,
        // i1, i2], 9 ints, and undo reads it back with the same offsets.
        history.add(intArrayOf(activeIdx, innings, diemLuot) + scores.toIntArray() + playerInnings.toIntArray())
    }

    // Ignored after a winner is picked, while a review is open, or for an index outside the list.
    // The score is clamped at 0, but the run takes pts as given. Example: active player with score
    // 2 and run 2, pts -1 gives score 1 and run 1. Points given to a non-active player change only
    // that player's score. Only gains are read aloud.
    fun addPoints(i: Int, pts: Int) {
        if (winnerIdx != null || reviewAt != null || i !in scores.indices) return
        pushHistory()
        scores[i] = (scores[i] + pts).coerceAtLeast(0)
        if (i == activeIdx) diemLuot += pts
        if (pts > 0) ReadScore.announceOne(ctx, players[i], pts, scores[i])
    }

    // Credits one inning to the player who just played, clears the run and moves to the next index
    // modulo n. Example with 3 players: active 2 and inning 1 become active 0 and inning 2. With n
    // = 0 it returns at once, so the modulo never divides by zero.
    fun endTurn() {
        if (n <= 0 || winnerIdx != null || reviewAt != null) return
        pushHistory()
        playerInnings[activeIdx] = playerInnings[activeIdx] + 1
        diemLuot = 0
        val next = (activeIdx + 1) % n
        if (next == 0) innings++
        activeIdx = next
    }

    // Blocked only while a review is open; an empty stack makes it a no-op. It pops the newest
    // snapshot and restores every field from the offsets written by pushHistory.
    fun undo() {
        if (reviewAt != null || history.isEmpty()) return
        val snap = history.removeAt(history.lastIndex)
        activeIdx = snap[0]
        innings = snap[1]
        diemLuot = snap[2]
        for (k in 0 until n) {
            scores[k] = snap[3 + k]
            playerInnings[k] = snap[3 + n + k]
        }
    }

    // A review cannot stay open once the recording session is gone.
    LaunchedEffect(rec.sessionId) {
        if (rec.sessionId == null && reviewAt != null) closeReview()
    }

    // Runs once per screen instance. It loads the reading settings, then marks the live board
    // active in club mode, with every player name joined into p1 and p2 left empty. The endless
    // loop only drives tick and stops when the effect is cancelled as the screen leaves
    // composition.
    LaunchedEffect(Unit) {
        ReadScore.load(ctx)
        LiveSnapshot.active = true
        LiveSnapshot.matchId = matchId
        LiveSnapshot.p1 = players.joinToString(" · ")
        LiveSnapshot.p2 = ""
        LiveSnapshot.status = "club"
        LiveSnapshot.localMode = true
        while (true) {
            delay(1000)
            tick++
        }
    }

    LaunchedEffect(Unit) {
        // The block reads scores, activeIdx, diemLuot and innings, so it runs again whenever any
        // of them changes. Each board goes to LiveSnapshot for the live stream overlay.
        snapshotFlow {
            // players, targets, discipline and isRack are the values captured at first
            // composition; only the state reads make this block run again. snapshotFlow emits only
            // when the built board differs from the previous one.
            DungBangDiem.nhieuNguoi(players, scores.toList(), targets, activeIdx, diemLuot, innings, discipline, isRack)
        }.collect { LiveSnapshot.datBang(it) }
    }

    // Start recording automatically once a camera is configured.
    LaunchedEffect(camUrl) {
        // Re-checked whenever camUrl changes, for example after the wizard saves a URL. It does
        // nothing when auto-recording is off, no camera is set or a recording is already running.
        // The first player's name is always passed, and the second name is passed when there is
        // one, else "".
        if (recAuto && hasCamera && !LocalRecorder.status.value.recording) {
            LocalRecorder.start(
                ctx, camUrl, matchId, players.joinToString(" · "), players[0],
                if (1 < players.size) players[1] else "",
                RefereeRepository.get(ctx).serverSkewMs, recBudgetMb, recLowQuality,
            )
        }
    }

    DisposableEffect(Unit) {
        // Leaving the screen always stops the recorder, whoever started it, and clears the live
        // board and the score reading.
        RecorderDisposer(ctx)
    }

    // Each full-screen view replaces the whole pad, in the priority order of these checks. All
    // state and effects are declared above the returns, so they stay alive while a sub-screen is
    // shown; for example the tick loop keeps running.
    if (showWizard) {
        // Saving in the wizard sets camUrl, which triggers the auto-record effect for the new URL.
        CameraWizard({ url -> camUrl = url; showWizard = false }, { showWizard = false }, camUrl)
        return
    }

    if (showReplay) {
        ReplayScreen(matchId, rec.sessionId, replayFrom, { showReplay = false; replayFrom = -1L })
        return
    }

    if (showLive) {
        LiveStreamScreen(camUrl, { showLive = false })
        return
    }

    if (showClips) {
        // matchId always has a non-blank prefix, so the library always receives this match's id
        // here.
        ClipLibraryScreen(matchId.ifBlank { null }, { showClips = false })
        return
    }

    // Closing the cut screen clears cutTarget, which brings the pad back.
    cutTarget?.let { (sess, at) ->
        ClipCutScreen(sess, at, { cutTarget = null })
        return
    }

    tick // read so the recording clock refreshes every second
    // Whole seconds since the recorder's device-clock start, floored at 0. It is 0 when not
    // recording or when the start time is unknown.
    val recSec = if (rec.recording && rec.startedDeviceMs > 0L) {
        ((System.currentTimeMillis() - rec.startedDeviceMs) / 1000).toInt().coerceAtLeast(0)
    } else {
        0
    }

    // The fullscreen camera is drawn only with a camera set, and it returns early, so no overlay
    // or dialog below is composed while it is up. It chooses between the delayed and the live view
    // with the same test as the center pane.
    if (camFull && hasCamera) {
        CameraFullscreenOverlay({ m ->
            Box(m) {
                val sid = rec.sessionId
                if (delaySec > 0 && rec.recording && sid != null) {
                    DelayedCameraView(sid, delaySec, Modifier.fillMaxSize())
                } else {
                    LiveCameraAuto(camUrl, Modifier.fillMaxSize(), cameraAudioOn)
                }
                // Picking a delay saves it to Prefs and bumps camKey so the center view rebuilds
                // with the new delay. The clips action is dropped when PadButtons.toiGian is set.
                DelayChipsRow(
                    delaySec,
                    LocalRecorder.mp4UrlFrom(camUrl) != null,
                    { v ->
                        delaySec = v
                        Prefs.saveCameraDelay(ctx, v)
                        camKey++
                    },
                    null,
                    Modifier.align(Alignment.BottomCenter).padding(bottom = 12.dp),
                    if (rec.recording && rec.sessionId != null) {
                        {
                            // Fullscreen must close first: while camFull is true this function
                            // returns before the review overlay is drawn.
                            camFull = false
                            openReview(rec.startedMs + (recSec - delaySec) * 1000L, rec.startedMs + recSec * 1000L)
                        }
                    } else null,
                    { camFull = false; showWizard = true },
                    if (PadButtons.toiGian) null else {
                        { camFull = false; showClips = true }
                    },
                    PadButtons.toiGian,
                )
            }
        }, { camFull = false })
        return
    }

    // The download menu is drawn over the pad rather than replacing it. Each share closes the
    // menu, then runs in the screen scope with dlBusy set around the call. The result, null or
    // not, is stored in shareLink.
    if (showDownload) {
        ClipDownloadMenu(
            dlBusy,
            rec.sessionId != null,
            {
                showDownload = false
                val sid = rec.sessionId
                if (sid != null) scope.launch {
                    dlBusy = true
                    // Passes the current recording length in seconds, as shown on the clock.
                    shareLink = ClipShare.shareRecent(ctx, sid, recSec)
                    dlBusy = false
                }
            },
            {
                showDownload = false
                val sid = rec.sessionId
                if (sid != null) scope.launch {
                    dlBusy = true
                    shareLink = ClipShare.shareSession(ctx, sid)
                    dlBusy = false
                }
            },
            {
                showDownload = false
                // Opens the cut screen at the current recording offset; recSec 125 gives 125000
                // ms. Without a session it only closes the menu.
                rec.sessionId?.let { cutTarget = it to recSec * 1000L }
            },
            { showDownload = false; showClips = true },
            { showDownload = false },
        )
    }
    // Shown over whatever else is on screen until dismissed.
    shareLink?.let { link ->
        ClipDownloadDialog(link.url, link.token, { shareLink = null })
    }

    // Players take colors by index modulo 6, so the seventh player reuses the first color.
    val palette = listOf(
        Color(0xFF0EA5E9), Color(0xFFF97316), Color(0xFF22C55E),
        Color(0xFF8B5CF6), Color(0xFFF43F5E), Color(0xFFF59E0B),
    )
    // Players with no entry in targets get 0, which means free counting and never counts as
    // reaching a target. The target-reached banner and the finish button color depend only on the
    // first player, by index, who has reached a positive target.
    val targetOf = { i: Int -> if (i in targets.indices) targets[i] else 0 }
    // First player who has reached a positive target.
    val reached = (0 until n).firstOrNull { targetOf(it) > 0 && scores[it] >= targetOf(it) }

    // The screen is built from top to bottom as: header bar, target banner, player columns with
    // the center pane, point buttons and action row.
    Column(Modifier.fillMaxSize().background(Color(0xFF0F172A))) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🎱 " + s.multiWebPad, Modifier.weight(1f), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Black)
            // The inning format gets an empty second argument; trailing spaces and "·" are trimmed
            // so no separator is left dangling.
            Text(String.format(s.innFmt, innings, "").trimEnd(' ', '·'), color = Color(0xFF93C5FD), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The red chip that calls LoaMay.moLai appears only while score reading is on and
            // rememberLoaTat is true.
            val on = ReadScore.isOn
            val loaTat by rememberLoaTat()
            if (on && loaTat) {
                Text(
                    I18n.s.loaTatChamMo,
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFFDC2626)).clickable { LoaMay.moLai(ctx) }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                )
            }
            Text(
                if (on) "🔊" else "🔇",
                Modifier.clip(RoundedCornerShape(8.dp)).background(if (on) Color(0xFF15803D) else Color(0xFF334155)).clickable { ReadScore.toggle(ctx) }.padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
            if (rec.recording) {
                // Shows minutes and seconds from recSec; 125 gives "02:05". Minutes are not
                // capped, so 3725 gives "62:05".
                Text(
                    String.format("🔴 %02d:%02d", recSec / 60, recSec % 60),
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF7F1D1D)).padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color(0xFFFCA5A5), fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
            if (rec.recording) {
                Text(
                    "⭐ " + s.btnMark,
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF1E40AF)).clickable {
                        // The mark is recorded at the current wall-clock time, not at recSec.
                        LocalRecorder.markAt(ctx, "mark", s.btnMark, System.currentTimeMillis())
                    }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
            if (hasCamera) {
                Text(
                    "🎬",
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF334155)).clickable { showReplay = true }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
            }
            Text(
                "🎞",
                Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF6D28D9)).clickable { showClips = true }.padding(horizontal = 10.dp, vertical = 6.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                s.dlTitle,
                Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF15803D)).clickable { showDownload = true }.padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1,
            )
            if (hasCamera) {
                Text(
                    "📡",
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF7F1D1D)).clickable { showLive = true }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
            }
            if (hasCamera) {
                Text(
                    "📺 To",
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF334155)).clickable { camFull = true }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                )
            }
            if (hasCamera) {
                Text(
                    "🔄",
                    Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF334155)).clickable { camKey++ }.padding(horizontal = 10.dp, vertical = 6.dp),
                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                )
            }
            // This button only calls onClose; the recorder is stopped by the disposer above only
            // once this composable leaves the composition.
            Text(
                s.close,
                Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0xFF334155)).clickable(onClick = onClose).padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Only the first player, by index, who reached a positive target is named, even if several
        // have.
        reached?.let { w ->
            Text(
                String.format(s.targetHitFmt, players[w], targetOf(w)),
                Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(Color(0xFFFDE68A)).padding(vertical = 8.dp),
                color = Color(0xFF78350F), fontSize = 15.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
        }
        // Two columns: first half of the players on the left, the rest on the right.
        val half = max(1, (n + 1) / 2)
        // half = max(1, (n + 1) / 2), so the left column gets the larger share. With 5 players
        // half is 3: left holds 0, 1, 2 and right holds 3, 4. With 1 player the right column is
        // empty.
        val left = (0 until n).take(half)
        val right = (0 until n).drop(half)
        // The center column takes 46 of 100 weight units, so each side gets 27. It drops to 18
        // only with no camera and compact mode on, giving each side 41.
        val centerWeight = if (!hasCamera && centerCompact) 18f else 46f
        Row(
            Modifier.fillMaxWidth().weight(1f).padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            val side = (100f - centerWeight) / 2f
            Column(Modifier.weight(side).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (i in left) {
                    // Tapping a card selects that player only when there is no winner and no
                    // review open. The run is passed only for the active player, so the other
                    // cards' statistics use their innings alone.
                    PlayerCard(
                        players[i], scores[i], targetOf(i), s.targetFmt, palette[i % palette.size], i == activeIdx,
                        { if (winnerIdx == null && reviewAt == null) activeIdx = i },
                        { addPoints(i, -1) },
                        { addPoints(i, 1) },
                        Modifier.fillMaxWidth().weight(1f),
                        CaromStats.gaInnings(playerInnings[i], if (i == activeIdx) diemLuot else 0),
                    )
                }
            }
            // The center pane picks in this order: embedded review (a review is open, not full
            // screen, and a session exists), then camera, then the InfoCard.
            BoxWithConstraints(Modifier.weight(centerWeight).fillMaxHeight()) {
                val at = reviewAt
                val sid = rec.sessionId
                if (at != null && !reviewFull && sid != null) {
                    ReviewPane(
                        sid, reviewAnchor, reviewEdge, at, false,
                        { reviewFull = true },
                        { reviewAt = it },
                        { LocalRecorder.markAt(ctx, "dispute", I18n.s.hlDispute, it) },
                        { sess, ms -> cutTarget = sess to ms },
                        { closeReview() },
                        Modifier.fillMaxSize(),
                        cutTarget == null && !showClips,
                    )
                } else if (hasCamera) {
                    // The delayed view needs a positive delay, a running recording and a session;
                    // otherwise the live stream is shown.
                    key(camKey) {
                        if (delaySec > 0 && rec.recording && sid != null) {
                            DelayedCameraView(sid, delaySec, Modifier.fillMaxSize())
                        } else {
                            LiveCameraAuto(camUrl, Modifier.fillMaxSize(), cameraAudioOn)
                        }
                    }
                    if (rec.recording && sid != null) {
                        Text(
                            "⏪",
                            Modifier.align(Alignment.BottomStart).padding(8.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF334155)).clickable {
                                // Uses the same anchor and edge formula as the fullscreen camera's
                                // review action.
                                openReview(rec.startedMs + (recSec - delaySec) * 1000L, rec.startedMs + recSec * 1000L)
                            }.padding(horizontal = 10.dp, vertical = 6.dp),
                            color = Color.White, fontSize = 15.sp,
                        )
                    }
                } else {
                    // Tapping toggles centerCompact, which changes the column weights above.
                    InfoCard(
                        "▶ ${players[activeIdx]}\n" + String.format(s.innFmt, innings, "").trimEnd(' ', '·'),
                        palette[activeIdx % palette.size],
                        Modifier.fillMaxSize().clickable { centerCompact = !centerCompact },
                        false,
                    )
                }
            }
            Column(Modifier.weight(side).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The last card on the right takes the space of the missing ones.
                val extra = half - right.size
                // With an odd count the right column has one card fewer, and its last card takes
                // the gap. With 5 players half is 3 and right has 2 cards, so extra is 1 and card
                // 4 gets weight 2, matching the left column's three slots.
                for (i in right) {
                    PlayerCard(
                        players[i], scores[i], targetOf(i), s.targetFmt, palette[i % palette.size], i == activeIdx,
                        { if (winnerIdx == null && reviewAt == null) activeIdx = i },
                        { addPoints(i, -1) },
                        { addPoints(i, 1) },
                        Modifier.fillMaxWidth().weight(if (i == right.last()) extra + 1f else 1f),
                        CaromStats.gaInnings(playerInnings[i], if (i == activeIdx) diemLuot else 0),
                    )
                }
            }
        }
        // Hidden in rack mode and after a winner is picked. Each button adds its value to the
        // active player through addPoints. The value 1 gets a wider button and larger text, and
        // negative values get a light button with dark text.
        val pointButtons = DayCongDiem.hangChinh(discipline, isRack) + DayCongDiem.hangLon(discipline, isRack)
        if (!isRack && winnerIdx == null) {
            val activeColor = palette[activeIdx % palette.size]
            Row(
                Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "▶ ${players[activeIdx]}",
                    Modifier.weight(1.6f).padding(horizontal = 4.dp),
                    color = activeColor, fontSize = 16.sp, fontWeight = FontWeight.Black,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
                for (v in pointButtons) {
                    Box(
                        Modifier.weight(if (v == 1) 1.3f else 1f).fillMaxHeight().clip(RoundedCornerShape(10.dp))
                            .background(if (v < 0) Color(0xFFE2E8F0) else activeColor)
                            .clickable { addPoints(activeIdx, v) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            DayCongDiem.nhan(v),
                            color = if (v < 0) Color(0xFF0F172A) else Color.White,
                            fontSize = (if (v == 1) 24 else 20).sp, fontWeight = FontWeight.Black, maxLines = 1,
                        )
                    }
                }
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                s.btnEndTurn,
                Modifier.weight(2f).clip(RoundedCornerShape(12.dp)).background(Color(0xFF0EA5E9)).clickable { endTurn() }.padding(vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
            Text(
                s.btnUndo,
                Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(Color(0xFF475569)).clickable { undo() }.padding(vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            // Turns amber once a target has been reached, but it opens the finish dialog in every
            // case.
            Text(
                s.btnFinish,
                Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(Color(if (reached != null) 0xFFD97706 else 0xFF7F1D1D)).clickable { showComplete = true }.padding(vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center,
            )
        }
    }

    // Drawn after the pad, so it covers the pad entirely, and only while a session exists.
    reviewAt?.let { at ->
        if (reviewFull && rec.sessionId != null) {
            PadOverlay {
                ReviewPane(
                    rec.sessionId!!, reviewAnchor, reviewEdge, at, true,
                    { reviewFull = false },
                    { reviewAt = it },
                    { LocalRecorder.markAt(ctx, "dispute", I18n.s.hlDispute, it) },
                    { sess, ms -> cutTarget = sess to ms },
                    { closeReview() },
                    Modifier.fillMaxSize(),
                    cutTarget == null && !showClips,
                )
            }
        }
    }

    // Pick the winner when finishing the match.
    if (showComplete) {
        // There is no confirm action: tapping a player's row sets the winner and closes the
        // dialog, whatever the scores or targets.
        AlertDialog(
            onDismissRequest = { showComplete = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showComplete = false }) { Text(s.close) } },
            title = { Text(s.completeTitle, fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    players.forEachIndexed { i, name ->
                        Text(
                            "🏆 " + name + " — " + scores[i],
                            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(palette[i % palette.size])
                                .clickable { winnerIdx = i; showComplete = false }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
            },
        )
    }

    // The winner dialog cannot be dismissed by back or by an outside tap; the new-match button,
    // which calls onClose, is its only exit.
    winnerIdx?.let { w ->
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false),
        ) {
            Box(
                Modifier.fillMaxSize().background(Color(0xE60F172A)).clickable(enabled = false) {},
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Text("🏆", fontSize = 72.sp)
                    Text(players[w], color = Color.White, fontSize = 44.sp, fontWeight = FontWeight.Black)
                    // Scores are listed in player order, for example "12 - 7 - 30", followed by
                    // the caption.
                    Text(
                        (0 until n).joinToString(" - ") { scores[it].toString() } + "  ·  " + s.completedCaption,
                        color = Color(0xFF93C5FD), fontSize = 20.sp, fontWeight = FontWeight.Bold,
                    )
                    Text(
                        s.btnNewMatch,
                        Modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF059669)).clickable(onClick = onClose).padding(horizontal = 26.dp, vertical = 14.dp),
                        color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

// PlayerCard: one player's score tile with the points, the turn statistics
// and the minus and plus buttons.
@Composable
private fun PlayerCard(
    name: String, points: Int, target: Int, targetFormat: String, color: Color,
    active: Boolean, onSelect: () -> Unit, onMinus: () -> Unit, onPlus: () -> Unit,
    modifier: Modifier = Modifier, turns: Int = -1,
) {
    // Active = thẻ đang tới lượt (viền dày, bấm ô điểm = +1) · Idle = bấm
    // thẻ để chọn người chơi.
    Column(
        modifier.clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFF8FAFC))                 // #f8fafc
            .border(
                if (active) 4.dp else 1.dp,
                if (active) color else Color(0xFFCBD5E1),
                RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onSelect)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fill = false lets a short name take only its own width, while a long name is ellipsized
        // so the target suffix stays visible.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                name,
                // color = màu của người chơi
                modifier = Modifier.weight(1f, fill = false),
                color = color,
                fontSize = 19.sp, fontWeight = FontWeight.Black,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The target suffix is shown only for positive targets; targetFormat must take a single
            // integer argument.
            if (target > 0) {
                Text(
                    " · " + targetFormat.format(target),
                    color = Color(0xFF64748B), fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        // Thống kê ván đấu. turns = -1 → ẩn cả dòng.
        // AVG = điểm / số ván (0 khi chưa có ván).
        if (turns >= 0) {
            // Locale.US keeps "." as the decimal mark. Example: 25 points over 8 turns gives
            // "3.125".
            val avg = if (turns > 0) "%.3f".format(Locale.US, points.toDouble() / turns) else "0.000"
            Text(
                "${String.format(I18n.s.statTurnsFmt, turns)} · AVG $avg",
                color = Color(0xFF475569), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }

        // Khối GIỮA co giãn: cỡ chữ điểm theo chiều cao còn lại (72%,
        // giới hạn 34–190).
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().weight(1f).clickable(onClick = onBox@{ if (active) onPlus() else onSelect() }),
            contentAlignment = Alignment.Center,
        ) {
            val maxH = maxHeight.value
            // Worked values: a 150 dp box gives 108 sp; a 40 dp box gives 28.8, raised to 34; a
            // 300 dp box gives 216, cut to 190.
            val scoreFontSize = (maxH * 0.72f).coerceIn(34f, 190f)
            Text(
                "$points",
                color = if (active) color else Color(0xFF0F172A),
                fontSize = scoreFontSize.sp, fontWeight = FontWeight.Black,
                maxLines = 1,
            )
        }

        // Cố định đáy, cao 54dp: nút -1 / +1 chia 1:2, cách nhau 6dp,
        // TOP-aligned, nút fill cả chiều cao.
        Row(
            modifier = Modifier.fillMaxWidth().height(54.dp),
            verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Both buttons act on this card's player even when that player is not active. In
            // MultiLocalScreen that changes only the score, not the active run.
            Text(
                "−1", modifier = Modifier.weight(1f).fillMaxSize()
                    .clip(RoundedCornerShape(10.dp)).background(Color(0xFFE2E8F0))
                    .clickable(onClick = onMinus)
                    .padding(vertical = 12.dp),
                color = Color(0xFF0F172A), fontSize = 22.sp, fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Text(
                "+1", modifier = Modifier.weight(2f).fillMaxSize()
                    .clip(RoundedCornerShape(10.dp)).background(color)
                    .clickable(onClick = onPlus)
                    .padding(vertical = 12.dp),
                color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Ô giữa khi không có camera: người đang tới lượt và lượt cơ; compact = chữ nhỏ hơn.
@Composable
private fun InfoCard(text: String, color: Color, modifier: Modifier, compact: Boolean) {
    // The caller's modifier comes first, so the size and click handler from MultiLocalScreen cover
    // the whole card, padding included.
    Box(modifier.clip(RoundedCornerShape(14.dp)).background(Color(0xFF1E293B)).padding(10.dp), contentAlignment = Alignment.Center) {
        Text(text, color = color, fontSize = (if (compact) 18 else 30).sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
    }
}

// Lớp phủ toàn màn hình trên bàn chấm (xem lại toàn màn hình).
@Composable
private fun PadOverlay(content: @Composable BoxScope.() -> Unit) {
    // The content lambda runs in BoxScope, so a caller can align children inside the black
    // full-screen box.
    Box(Modifier.fillMaxSize().background(Color.Black), content = content)
}
