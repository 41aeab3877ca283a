/*
 * Reads the current scorepad state and hands it, with the view model, to RackDialogOverlay, which
 * redraws whenever that state changes.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

/**
 * Pool/billiard rack dialog overlay.
 */
@Composable
internal fun BoxScope.RackOverlayContent(s: State<ScorepadState>, vm: ScorepadViewModel) {
    val st by s
    RackDialogOverlay(st = st, vm = vm)
}
