package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Tran >= 3 gio (10800s): hien hoi ve tran dai, chi mot lan. */
internal suspend fun longMatchWatch(
    s: State<ScorepadState>,
    longMatchAsked: MutableState<Boolean>,
    showLongMatch: MutableState<Boolean>,
) {
    // 10800s is three hours; the asked flag keeps the prompt from showing again.
    if ((s.value).elapsedSec >= 10_800 && !(longMatchAsked.value)) {
        longMatchAsked.value = true
        showLongMatch.value = true
    }
}
