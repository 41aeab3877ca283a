package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import kotlin.Pair
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.ui.camera.CameraPipState
import vn.bririnix.referee.ui.replay.ReviewPane

/** In-context event review: opens ReviewPane on the narrow [reviewAnchor, reviewEdge] window of the
 * recording session, centred on [at], where the event can be marked, disputed or cut. */
@Composable
fun BoxScope.PadOverlayReview(
    at: Long,
    vm: ScorepadViewModel,
    pip: CameraPipState,
    rec: State<LocalRecorder.Status>,
    reviewAnchor: MutableLongState,
    reviewEdge: MutableLongState,
    reviewFull: MutableState<Boolean>,
    reviewAt: MutableState<Long?>,
    cutTarget: MutableState<Pair<String, Long>?>,
    savedZoom: MutableFloatState,
    showClips: MutableState<Boolean>,
) {
    // Only composed while a recording session exists; sessionId is force-unwrapped, so a null id
    // throws here. The pane is compact and fills this box, and a mark, dispute or cut is handed
    // back through the passed-in state rather than kept in the pane.
    ReviewPane(
        sessionId = rec.value.sessionId!!,
        anchorMs = reviewAnchor.longValue,
        liveEdgeEpochMs = reviewEdge.longValue,
        startEpochMs = at,
        overlay = true,
        onEnterFull = { reviewFull.value = false },
        onSeek = { reviewAt.value = it },
        onMarkDispute = { vm.markDisputeAt(it) },
        onCutRequest = { sid, atMs -> cutTarget.value = sid to atMs },
        onCloseLive = { closeReview(pip, vm, reviewAt, reviewFull, savedZoom) },
        modifier = Modifier.fillMaxSize(),
        // The pane's cutter is only active while no clip cut panel or clip library is open.
        enabled = cutTarget.value == null && !showClips.value,
    )
}
