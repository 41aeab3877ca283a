package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableState

/** Once someone has played while the warm-up round (1 or 2) is running, end the warm-up. */
suspend fun wuFinishEffect(chuaAiDanh: Boolean, ketThucKhoiDong: () -> Unit, wuLuot: MutableState<Int>) {
    // The first shot ends the warm-up at once, even with time still left on its timer.
    if (!chuaAiDanh && wuLuot.value in 1..2) ketThucKhoiDong()
}
