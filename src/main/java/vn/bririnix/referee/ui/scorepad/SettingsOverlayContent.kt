package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.camera.CameraPipState
import vn.bririnix.referee.ui.camera.PipLayout

/** Settings dialog overlay (tour) — names, camera, shot-clock, recording. */
@Composable
internal fun BoxScope.SettingsOverlayContent(
    vm: ScorepadViewModel,
    s: State<ScorepadState>,
    ctx: Context,
    onExit: () -> Unit,
    hasCam: Boolean,
    pip: CameraPipState,
    canRecord: Boolean,
    effDelay: Int,
    showSettingsState: MutableState<Boolean>,
    showClipsState: MutableState<Boolean>,
    localDelayState: MutableIntState,
    camKeyState: MutableIntState,
    showDownloadState: MutableState<Boolean>,
) {
    // All flags are hoisted states delegated here, so writes inside the callbacks reach the
    // caller.
    val st by s
    // Every action that leaves the dialog clears this flag first, so the dialog closes before the
    // next screen or action.
    var showSettings by showSettingsState
    var showClips by showClipsState
    // The new delay is kept locally as well as saved, so the preview uses it without rereading
    // prefs.
    var localDelay by localDelayState
    // Incrementing this key is what forces the camera preview to restart after a delay change.
    var camKey by camKeyState
    var showDownload by showDownloadState
    SettingsDialog(
        p1Name = st.p1Name,
        p2Name = st.p2Name,
        cameraUrl = st.cameraUrl,
        cameraAudioOn = st.cameraAudioOn,
        shotClockTotal = st.shotClockTotal,
        // Persist the tour shot clock unless the match is in local mode.
        onShotClockChange = { sc ->
            vm.setShotClock(sc)
            if (!st.localMode) Prefs.saveTourSc(ctx, sc)
        },
        onApply = { a, b, cu, au, rec, budgetMb, lowQuality ->
            if (a.isNotBlank() && a.trim() != st.p1Name) vm.renamePlayer(1, a)
            if (b.isNotBlank() && b.trim() != st.p2Name) vm.renamePlayer(2, b)
            vm.setCameraUrl(cu)
            // A non-placeholder URL is persisted, and pushed to the backend only
            // when it actually changed.
            val camAddr = cu.trim()
            if (camAddr.isNotBlank() && camAddr != "rtsp://") {
                // The trimmed address is saved on every apply, even when it matches the current
                // camera URL.
                Prefs.saveCameraUrl(ctx, camAddr)
                // The comparison uses the state from before this apply, so an unchanged URL is not
                // pushed again.
                if (camAddr != st.cameraUrl) vm.pushTableCamera(camAddr)
            }
            vm.setCameraAudio(au)
            Prefs.saveCameraAudio(ctx, au)
            Prefs.saveRec(ctx, rec, budgetMb, lowQuality)
            showSettings = false
        },
        onDismiss = { showSettings = false },
        onExit = { showSettings = false; onExit() },
        // Browse / delete recorded clips.
        openClips = { showSettings = false; showClips = true },
        // PiP float/inline toggle — shown only with a camera; null hides it.
        showPipFloat = if (hasCam) pip.layout == PipLayout.Float else null,
        onPipFloatChange = { floating ->
            pip.layout = if (floating) PipLayout.Float else PipLayout.Inline
        },
        // Delayed camera view, shown only when a camera is present and recording
        // is possible; applying a delay re-keys the preview so it restarts.
        cameraDelaySec = if (hasCam && canRecord) effDelay else null,
        onCameraDelayChange = { sec ->
            localDelay = sec
            Prefs.saveCameraDelay(ctx, sec)
            camKey++
        },
        paused = st.paused,
        onUndo = { showSettings = false; vm.undo() },
        onPause = { showSettings = false; vm.togglePause() },
        // Open the log download dialog for this match.
        onDownloadLogs = { showSettings = false; showDownload = true },
        // Swap-balls is offered only outside rack mode.
        onSwapBalls = if (!st.isRack) ({ showSettings = false; vm.swapBalls() }) else null,
        // SLOP call is 10-ball rack only.
        onSlopCall = if (st.isRack && st.rackDiscipline == "pool-10ball")
            ({ showSettings = false; vm.slopCall() }) else null,
        // Only for rack matches that have balls.
        showLogs = st.isRack && st.rackHasBalls,
    )
}
