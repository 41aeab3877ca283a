package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.Pair
import vn.bririnix.referee.ui.replay.ClipCutScreen

/** Clip cutter for a review/dispute marker; closing it clears the cut target. */
@Composable
fun BoxScope.PadOverlayClipCut(
    sess: String,
    at: Long,
    cutTarget: MutableState<Pair<String, Long>?>,
) {
    // Any close path sets cutTarget to null, which also re-enables the review pane's cutter.
    ClipCutScreen(sess, at) { cutTarget.value = null }
}
