/*
 * Shows the saved-clip library for the state's current matchId; dismissing it sets showClips to
 * false so the caller hides it.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.bririnix.referee.ui.replay.ClipLibraryScreen

/** Saved-clip library for the current match. */
@Composable
fun BoxScope.PadOverlayClipLibrary(
    s: State<ScorepadState>,
    showClips: MutableState<Boolean>,
) {
    ClipLibraryScreen(s.value.matchId) { showClips.value = false }
}
