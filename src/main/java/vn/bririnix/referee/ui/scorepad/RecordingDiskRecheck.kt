package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.local.RecStore

/** Danh sach clip da dong ma dang pause vi het o → kiem lai dung luong: da du
 *  cho thi dong canh bao (khong tiep tuc quay), con thieu thi cap nhat dung luong trong. */
internal suspend fun recordingDiskRecheck(
    ctx: Context,
    showClips: MutableState<Boolean>,
    pausedByDisk: MutableState<Boolean>,
    vm: ScorepadViewModel,
    lowDiskFree: MutableLongState,
    lowDiskDone: MutableState<Boolean>,
    s: State<ScorepadState>,
) {
    // Acts only after the clip list closes and while the pause came from low disk.
    if ((showClips.value) || !(pausedByDisk.value)) return
    if (!withContext(Dispatchers.IO) { RecStore.shouldWarnDisk(ctx) }) {
        // Enough space now: the warning closes but recording stays paused, since resume is false.
        closeLowDisk(vm, lowDiskFree = lowDiskFree, lowDiskDone = lowDiskDone,
            pausedByDisk = pausedByDisk, s = s, resume = false)
    } else {
        // Still low: refresh the shown free bytes so the warning reflects deletions.
        lowDiskFree.longValue = RecStore.freeBytes(ctx)
    }
}
