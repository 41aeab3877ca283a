/*
 * If a notice exists with a nonzero noticeAt under 3000 ms old, sets noticeShown to true for 2200
 * ms and then back to false; otherwise does nothing.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun NoticeAutoHide(
    s: State<ScorepadState>,
    noticeShown: MutableState<Boolean>,
) = if (s.value.notice != null &&
    s.value.noticeAt > 0L && System.currentTimeMillis() - s.value.noticeAt < 3000L) {
    noticeShown.value = true
    delay(2200)
    noticeShown.value = false
} else { }
