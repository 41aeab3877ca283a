package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.State

/** Stop the shot clock while the warm-up is on and the clock is running. */
suspend fun shotClockStopEffect(coKhoiDong: Boolean, vm: ScorepadViewModel, scorepad: State<ScorepadState>) {
    // Only stops a running clock, so turning the warm-up on never calls stop twice.
    if (coKhoiDong && scorepad.value.shotClockRunning) vm.dungDongHoLuotCo()
}
