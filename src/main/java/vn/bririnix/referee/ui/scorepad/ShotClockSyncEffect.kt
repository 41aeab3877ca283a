package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableState

/**
 * Tells the view model whether the warm-up is on. When a warm-up that was on ends,
 * the shot clock resumes unless the match is completed.
 */
suspend fun shotClockSyncEffect(
    vm: ScorepadViewModel,
    coKhoiDong: Boolean,
    isCompleted: Boolean,
    daChoKhoiDong: MutableState<Boolean>,
) {
    vm.choKhoiDong(coKhoiDong)
    if (coKhoiDong) {
        // Remembers that a warm-up was on, so the clock resumes only on the on-to-off change and
        // never on the first run.
        daChoKhoiDong.value = true
    } else if (daChoKhoiDong.value) {
        daChoKhoiDong.value = false
        // A completed match keeps the clock stopped.
        if (!isCompleted) vm.chayLaiDongHoLuotCo()
    }
}
