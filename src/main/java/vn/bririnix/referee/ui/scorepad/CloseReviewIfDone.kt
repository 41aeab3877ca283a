/*
 * Closes the replay review once the recorder no longer reports a session id, handing the view
 * model, picture-in-picture state and review state holders to closeReview.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.ui.camera.CameraPipState

/** Đóng xem-lại khi không còn phiên quay (sessionId về null). */
internal fun closeReviewIfDone(
    rec: State<LocalRecorder.Status>,
    reviewAtState: MutableState<Long?>,
    pip: CameraPipState, vm: ScorepadViewModel,
    reviewFullState: MutableState<Boolean>, savedZoomState: MutableFloatState,
) {
    // A null reviewAtState means no review is open, so closeReview is skipped.
    if (rec.value.sessionId == null && reviewAtState.value != null) {
        closeReview(pip, vm, reviewAtState, reviewFullState, savedZoomState)
    }
}
