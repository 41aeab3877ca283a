package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecStore

/** Dang quay: kiem tra dung luong o moi 20s. Sap het cho -> ghi lai dung
 *  luong trong va pause quay (neu chua pause). */
internal suspend fun recordingDiskWatch(
    ctx: Context,
    vm: ScorepadViewModel,
    rec: State<LocalRecorder.Status>,
    lowDiskDone: MutableState<Boolean>,
    lowDiskFree: MutableLongState,
    s: State<ScorepadState>,
    pausedByDisk: MutableState<Boolean>,
) {
    // Runs at most once per recording; after a low-disk warning the done flag stops further
    // checks.
    if (!(rec.value).recording || (lowDiskDone.value)) return
    while (true) {
        // The disk check runs on the IO dispatcher; the loop only exits once the warning condition
        // holds, otherwise it polls every 20s.
        if (withContext(Dispatchers.IO) { RecStore.shouldWarnDisk(ctx) }) break
        delay(20_000)
    }
    lowDiskFree.longValue = RecStore.freeBytes(ctx)
    // Marks the pause as disk-caused only when this code pauses, so an earlier manual pause is not
    // resumed later.
    if (!(s.value).paused) {
        pausedByDisk.value = true
        vm.togglePause("disk_low")
    }
}
