/*
 * Runs a two-team scorepad in Compose: card taps and gestures change per-team scores, turn counts,
 * the active team, the inning number and the points of the current run, and each change first
 * pushes a snapshot onto an undo history. A non-null countdown phase or pause blocks scoring and
 * turn changes, and while paused a buzzer overlay offers a button that clears the pause. Side
 * effects tie the screen to saved preferences for orientation, keep-screen-on, fullscreen and
 * camera URL, and a half-second main-thread poll keeps the camera overlay flag in step with the
 * pause. Banner actions start background upload or fetch jobs for the current recorder session and
 * can open a review screen at a time offset within it.
 */
package vn.bririnix.referee.ui.scorepad

import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import vn.bririnix.referee.R
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.ReadScore
import vn.bririnix.referee.ui.i18n.I18n

@Composable
fun MultiLocalScreen() {
    val S = LocalStrings.current
    // Drives the wrap-around in endTurn and the restore loop in undo; scores and turns are created
    // with exactly this many entries.
    val teamCount = 2

    // Undo history entry: scores, turns and turn state at the time of the change.
    data class Snap(
        val scores: List<Int>,
        val turns: List<Int>,
        val active: Int,
        val innings: Int,
        val diemLuot: Int,
    )

    // Indexed by team position; element writes on this snapshot-state list trigger recomposition,
    // so the cards update without replacing the list.
    val scores = remember { mutableStateListOf(0, 0) }
    val turns = remember { mutableStateListOf(0, 0) }
    // Index of the team at the table; endTurn and the card taps only ever set 0 or 1, while the
    // gesture modifier's onActivate writes whatever value it passes.
    var active by remember { mutableIntStateOf(0) }
    // Starts at 1 and grows by one each time the turn wraps back to team 0.
    var innings by remember { mutableIntStateOf(1) }
    // Points scored in the current run; cleared when a turn ends and when a team other than the
    // active one scores.
    var diemLuot by remember { mutableIntStateOf(0) }
    // Undo stack of Snap entries, newest last, capped by snapshot.
    val history = remember { mutableStateListOf<Snap>() }
    val teamNames = listOf(S.team1, S.team2)

    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // A non-null value blocks score, plus, endTurn and setActiveIfIdle; undo ignores it.
    var countdownPhase by remember { mutableStateOf<Int?>(null) }
    // Serves as both the pause flag and the replay pause position: openReview sets it, while
    // closeReview, the overlay button and the gesture unpause clear it.
    var pausedMs by remember { mutableStateOf<Long?>(null) }
    var busy by remember { mutableStateOf(false) }

    var reviewVideoStartMs by remember { mutableStateOf(0L) }
    var replayFromMs by remember { mutableStateOf(0L) }
    var replayToMs by remember { mutableStateOf(0L) }
    var playerPlaying by remember { mutableStateOf(true) }
    var reviewRequest by remember { mutableStateOf<Pair<String, Long>?>(null) }

    var listening by remember { mutableStateOf(Prefs.autoListenEnabled(ctx)) }
    val recorder by LocalRecorder.state.collectAsState()
    var uploading by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var syncing by remember { mutableStateOf(false) }

    val clipLink by ClipShare.last.collectAsState()
    var orientation by remember { mutableStateOf(Prefs.orientation(ctx)) }
    var keepScreenOn by remember { mutableStateOf(Prefs.keepScreenOn(ctx)) }
    // Re-runs when orientation changes, but it applies the orientation that Prefs resolves, not
    // the state value itself.
    DisposableEffect(orientation) {
        (ctx as? android.app.Activity)?.requestedOrientation = Prefs.applyOrientation(ctx)
        onDispose { }
    }
    DisposableEffect(keepScreenOn) {
        (ctx as? android.app.Activity)?.window
            ?.let { Prefs.applyKeepScreenOn(it, ctx) }
        onDispose { }
    }
    // Applies fullscreen on entry and again on dispose, both times through Prefs with the same
    // window.
    DisposableEffect(ctx) {
        (ctx as? android.app.Activity)?.let { act ->
            Prefs.applyFullscreen(act.window, ctx)
        }
        onDispose { (ctx as? android.app.Activity)?.let { Prefs.applyFullscreen(it.window, ctx) } }
    }

    var clip by remember { mutableStateOf<PostMatchClip?>(null) }
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) ClipCache.copyFromUri(ctx, uri)?.let { clip = it }
    }

    var cameraUrl by remember { mutableStateOf(Prefs.cameraUrl(ctx)) }
    var cameraOpen by remember { mutableStateOf(false) }
    var overlayShown by remember { mutableStateOf(false) }
    var reviewOpen by remember { mutableStateOf(false) }
    var editMode by remember { mutableStateOf(false) }
    var focusedTeamIndex by remember { mutableIntStateOf(-1) }
    var undoBurst by remember { mutableStateOf(0) }
    var turnBurst by remember { mutableStateOf(0) }
    var reloadSignal by remember { mutableIntStateOf(0) }

    DisposableEffect(ctx) {
        // Only a non-blank URL that differs from the current one is taken; it also bumps
        // reloadSignal so that anything keyed on that counter reloads.
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "camera_url") {
                val newUrl = prefs.getString("camera_url", "").orEmpty().trim()
                if (newUrl.isNotBlank() && newUrl != cameraUrl) {
                    cameraUrl = newUrl
                    reloadSignal++
                }
            }
        }
        Prefs.registerListener(ctx, listener)
        onDispose { Prefs.unregisterListener(ctx, listener) }
    }

    // Opens the replay; by default playback starts 15 s before the replay window.
    fun openReview(fromMs: Long, toMs: Long, pauseAtMs: Long = fromMs - 15000L) {
        // Example: fromMs 20000 with no pause argument pauses at 5000; fromMs 10000 gives -5000,
        // which coerceAtLeast raises to 0.
        reviewVideoStartMs = System.currentTimeMillis()
        replayFromMs = fromMs.coerceAtLeast(0L)
        replayToMs = toMs
        pausedMs = pauseAtMs.coerceAtLeast(0L)
        reviewOpen = true
    }

    fun closeReview() {
        // Whole seconds since openReview, e.g. 45900 ms elapsed gives 45; the lower bound keeps a
        // clock step backwards from giving a negative count.
        val seconds = ((System.currentTimeMillis() - reviewVideoStartMs) / 1000).coerceAtLeast(0L)
        LocalRecorder.mark(ctx, "review_keep", "${I18n.s.rvEnter} ${seconds}s \u2014 ${I18n.s.rvResume}")
        pausedMs = null
        reviewOpen = false
    }

    // Keeps at most the last 200 states for undo.
    fun snapshot() {
        // toList copies the live state lists, so later edits to scores and turns cannot change an
        // entry already stored.
        history.add(Snap(scores.toList(), turns.toList(), active, innings, diemLuot))
        // The oldest entry is dropped, so the 201st push evicts the first and the stack stays at
        // 200.
        if (history.size > 200) history.removeAt(0)
    }

    // Read from Prefs on each recomposition, not observed; a change takes effect at the next
    // recomposition.
    val buzzOn = Prefs.buzzerEnabled(ctx)
    fun score(idx: Int, delta: Int) {
        if (countdownPhase != null || pausedMs != null) return
        snapshot()
        val v = scores[idx] + delta
        // With the buzzer on, the score floors at 0, e.g. 0 plus -1 stays 0; the snapshot taken
        // above still lets undo restore the earlier state.
        scores[idx] = if (buzzOn) v.coerceAtLeast(0) else v
            // Scoring for the other team makes it active and restarts the run: with team 0 active
            // on a run of 3, score(1, 1) sets the run to 0, then 1, and active to 1.
            if (idx != active) diemLuot = 0
            diemLuot = (diemLuot + delta).coerceAtLeast(0)
            active = idx
        // Only gains are announced, with the new total, so a decrement is silent.
        if (delta > 0) ReadScore.announceOne(ctx, teamNames[idx], delta, scores[idx])
    }
    fun plus(idx: Int) {
        // Repeats the check score makes, so a blocked tap returns here before reaching score.
        if (countdownPhase != null || pausedMs != null) return
        // No per-point countdown/timer/freeze: tick the score instantly (undo-able).
        score(idx, 1)
    }
    fun plusActive(pts: Int = 1) { plus(active) }

    fun endTurn() {
        if (countdownPhase != null || pausedMs != null) return
        snapshot()
        // The finishing team gets its turn counted before play passes on; e.g. active 1 ends,
        // turns[1] rises, next is 0, and innings goes from 1 to 2.
        turns[active] += 1
        diemLuot = 0
        val next = (active + 1) % teamCount
        if (next == 0) innings += 1
        active = next
    }

    fun undo() {
        // Only the pause blocks undo; a countdown phase does not.
        if (pausedMs != null) return
        // An empty history makes undo a silent no-op.
        val snap = history.removeLastOrNull() ?: return
        // Restores every field that snapshot stored, so a score, endTurn or clamped entry all roll
        // back as one step.
        for (i in 0 until teamCount) { scores[i] = snap.scores[i]; turns[i] = snap.turns[i] }
        active = snap.active; innings = snap.innings; diemLuot = snap.diemLuot
    }

    // Keyed on both values, so changing either stops the old poll in onDispose and starts afresh
    // with the overlay hidden.
    DisposableEffect(cameraUrl, cameraOpen) {
        overlayShown = false
        val armed = cameraUrl.isNotBlank() && !cameraOpen
        if (armed) {
            val h = Handler(Looper.getMainLooper())
            val check = object : Runnable {
                override fun run() {
                    // The overlay shows only while a URL is set, the camera is closed and a pause
                    // is active, and the state is written only when the value changes, so
                    // unchanged checks cause no recomposition.
                    val shouldShow = cameraUrl.isNotBlank() && !cameraOpen && pausedMs != null
                    if (shouldShow != overlayShown) overlayShown = shouldShow
                    // Reschedules itself every 500 ms until removeCallbacks in onDispose stops it.
                    h.postDelayed(this, 500L)
                }
            }
            h.post(check)
            onDispose { h.removeCallbacks(check) }
        } else onDispose { }
    }

    fun onCameraUrlEntered(url: String) {
        // The trimmed URL is both shown and saved, and closing the camera re-arms the overlay poll
        // through the effect keys.
        cameraUrl = url.trim()
        Prefs.saveCameraUrl(ctx, url.trim())
        cameraOpen = false

    }

    fun uploadIfReady(offsetSec: Int) {
        // Needs a recorder session; uploading then works as one busy lock shared by upload and
        // fetch, so only one such job runs at a time.
        val id = recorder.sessionId ?: return
        if (uploading) return
        uploading = true
        scope.launch {
            // The work runs on the IO dispatcher and finally clears the lock even if it throws, so
            // later taps are not blocked for good.
            try {
                withContext(Dispatchers.IO) { uploadSessionClip(ctx, id, offsetSec, recorder, uploading, saving, syncing) }
            } finally {
                uploading = false
            }
        }
    }
    fun fetchIfReady(offsetSec: Int) {
        val id = recorder.sessionId ?: return
        if (uploading) return
        uploading = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) { fetchSessionReview(ctx, id, uploading, reviewRequest, syncing) }
                // Runs after withContext returns, back in the composition scope, so reviewRequest
                // is set off the IO thread.
                startReviewRequest(offsetSec)
            } finally {
                uploading = false
            }
        }
    }
    fun startReviewRequest(offsetSec: Int) {
        val id = recorder.sessionId ?: return
        // The mark is a wall time from session start, e.g. an offset of 999 s gives startedMs +
        // 999000 ms.
        reviewRequest = id to (recorder.startedMs + offsetSec * 1000L)
        editMode = false
    }
    fun markManual() = LocalRecorder.mark(ctx, "manual", S.btnMark)
    // Selecting a card only moves the active marker; it leaves the current run and history
    // untouched, so it cannot be undone.
    fun setActiveIfIdle(idx: Int) { if (countdownPhase == null && pausedMs == null) active = idx }
    fun decrementScore(idx: Int) = score(idx, -1)
    fun incrementScore(idx: Int) = score(idx, 1)
    fun scoreAtActive(delta: Int) = score(active, delta)

    // Gestures over the whole screen route to the same handlers as the buttons; onPlus with index
    // -1 targets the active team.
    Box(
        Modifier
            .fillMaxSize()
            .gestureNav(
                editMode = editMode, countdownPhase = countdownPhase, pausedMs = pausedMs,
                teamCount = teamCount, active = active,
                doorBuzzerLabel = S.doorBuzzer, buzzerMessage = S.buzzerMsg,
                onUnpause = { pausedMs = null },
                onPlus = { i, pts -> if (i == -1) plusActive(pts) else plus(i) },
                onUndo = ::undo, onEdit = { editMode = true },
                onActivate = { active = it }, onSetInning = { innings = it },
                onToggleOverlay = { overlayShown = !overlayShown },
                onHoldFocus = { focusedTeamIndex = it },
            )
            .padding(12.dp)
    ) {
        // Orientation 0 puts the action column between the two cards in a row, while other values
        // lay the same action column over the centre of the row.
        if (orientation == 0) {
            Column {
                TopBannerC(S.title, recorder, cameraOpen, cameraUrl.isNotBlank(), listening, uploading, clipLink?.url,
                    onListenChange = { listening = it
                        Prefs.autoListen(ctx, it)
                        if (it) AutoListenService.start(ctx) else AutoListenService.stop(ctx)
                    },
                    onUpload = { uploadIfReady(999) },
                    onFetch = { fetchIfReady(999) },
                    onMark = { markManual() }, onCopyUrl = { shareClipLink(ctx, it) }, onCamera = { cameraOpen = true })

                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // The render effect comes from registerOverlayAnchor and is applied as a
                    // graphics layer only when that call returns non-null.
                    Row(
                        Modifier
                            .fillMaxSize()
                            .then(if (registerOverlayAnchor(overlayShown) != null) Modifier.graphicsLayer { renderEffect = registerOverlayAnchor(overlayShown) } else Modifier),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(Modifier.fillMaxWidth()) { TeamCardC(
                                teamNames[0], scores[0], active == 0, countdownPhase, pausedMs, { setActiveIfIdle(0) }, { incrementScore(0) }, { decrementScore(0) }, modifier = Modifier.fillMaxWidth(), pointsPerTurn = diemLuot) }
                            Spacer(Modifier.height(16.dp))
                            Row {
                                StatPill(S.innings, innings)
                                Spacer(Modifier.width(12.dp))
                                // Both pills show the active team's counts; the +1 applies only in
                                // the column that matches active, so there the turn still in play
                                // is counted, e.g. active 0 with turns[0] = 2 shows 3.
                                StatPill(S.inningsOf(teamNames[active]),
                                    turns[active] + if (active == 0) 1 else 0)
                            }
                        }
                        Column(
                            Modifier.width(160.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // A tap ends the turn and a long press undoes the last step.
                            BigActionBtn(S.done, ActionTeal, { endTurn() }, onLongPress = { undo() })
                            // Falls back to a dash when active is negative.
                            Text(active.takeIf { it >= 0 }?.let { S.inningsOf(teamNames[it]) } ?: "–", style = MaterialTheme.typography.bodyMedium, color = OnSurfaceDim)
                            // Shows the current run's points, or dots when no team is active.
                            Text(if (active < 0) "• • •" else "${diemLuot} " + S.remaining.lowercase(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            // A tap undoes one step, while a long press empties the history so
                            // that nothing further can be undone.
                            SmallActionBtn(S.reset, ActionRed, { undo() }, onLongPress = { history.clear() })
                        }
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(Modifier.fillMaxWidth()) { TeamCardC(
                                teamNames[1], scores[1], active == 1, countdownPhase, pausedMs, { setActiveIfIdle(1) }, { incrementScore(1) }, { decrementScore(1) }, modifier = Modifier.fillMaxWidth(), pointsPerTurn = diemLuot) }
                            Spacer(Modifier.height(16.dp))
                            Row {
                                StatPill(S.innings, innings)
                                Spacer(Modifier.width(12.dp))
                                StatPill(S.inningsOf(teamNames[active]),
                                    turns[active] + if (active == 1) 1 else 0)
                            }
                        }
                    }
                }

                // While paused the overlay sits above the board; its button plays a UI cue and
                // clears the pause, which also hides the camera overlay at the next poll.
                if (pausedMs != null) {
                    BuzzerOverlay(innings,
                        stringResource(R.string.doorbuzzer),
                        S.buzzerMsg, S.unpause) {
                        AudioCues.ui(ctx)
                        pausedMs = null
                    }
                }
            }

        } else {
        Column {
            TopBannerC(S.title, recorder, cameraOpen, cameraUrl.isNotBlank(), listening, uploading, clipLink?.url,
                onListenChange = { listening = it
                    Prefs.autoListen(ctx, it)
                    if (it) AutoListenService.start(ctx) else AutoListenService.stop(ctx)
                },
                onUpload = { uploadIfReady(999) },
                onFetch = { fetchIfReady(999) },
                onMark = { markManual() }, onCopyUrl = { shareClipLink(ctx, it) }, onCamera = { cameraOpen = true })

            Box(Modifier.weight(1f).fillMaxWidth()) {
                Row(
                    Modifier
                        .fillMaxSize()
                        .then(if (registerOverlayAnchor(overlayShown) != null) Modifier.graphicsLayer { renderEffect = registerOverlayAnchor(overlayShown) } else Modifier),
                    horizontalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.fillMaxWidth()) { TeamCardC(teamNames[0], scores[0], active == 0, countdownPhase, pausedMs, { setActiveIfIdle(0) }, { incrementScore(0) }, { decrementScore(0) }, modifier = Modifier.fillMaxWidth(), pointsPerTurn = diemLuot) }
                        Spacer(Modifier.height(16.dp))
                        Row {
                            StatPill(S.innings, innings)
                            Spacer(Modifier.width(12.dp))
                            StatPill(S.inningsOf(teamNames[active]), turns[active] + if (active == 0) 1 else 0)
                        }
                    }

                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(Modifier.fillMaxWidth()) { TeamCardC(teamNames[1], scores[1], active == 1, countdownPhase, pausedMs, { setActiveIfIdle(1) }, { incrementScore(1) }, { decrementScore(1) }, modifier = Modifier.fillMaxWidth(), pointsPerTurn = diemLuot) }
                        Spacer(Modifier.height(16.dp))
                        Row {
                            StatPill(S.innings, innings)
                            Spacer(Modifier.width(12.dp))
                            StatPill(S.inningsOf(teamNames[active]), turns[active] + if (active == 1) 1 else 0)
                        }
                    }
                }
                // Placed with Alignment.Center inside the Box, so it draws over the middle of the
                // two team columns.
                Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    BigActionBtn(S.done, ActionTeal, { endTurn() }, onLongPress = { undo() })
                    Text(active.takeIf { it >= 0 }?.let { S.inningsOf(teamNames[it]) } ?: "–", style = MaterialTheme.typography.bodyMedium, color = OnSurfaceDim)
                    Text(if (active < 0) "• • •" else "${diemLuot} " + S.remaining.lowercase(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    SmallActionBtn(S.reset, ActionRed, { undo() }, onLongPress = { history.clear() })
                }
            }

            }

            if (pausedMs != null) {
                BuzzerOverlay(innings,
                    stringResource(R.string.doorbuzzer),
                    S.buzzerMsg, S.unpause) {
                    AudioCues.ui(ctx)
                    pausedMs = null
                }
            }
        }

    }

    // The review screen composes on top of the board while a request is set, and closing it clears
    // the request.
    reviewRequest?.let { (sid, mark) ->
        ReviewScreen(sid, mark, onClose = { reviewRequest = null })
        // Keyed on Unit, so the cue plays once each time the review enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { AudioCues.ui(ctx) }
    }
}
