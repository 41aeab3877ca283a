/*
 * Renders a column of three buttons for the low-disk prompt, each changing overlay state the
 * caller owns. One opens the clip library. The other two close the prompt through closeLowDisk
 * with resume = true, and one of those stops recording first.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import vn.bririnix.referee.ui.i18n.I18n

@Composable
fun PadOverlayDisks(
    vm: ScorepadViewModel,
    s: State<ScorepadState>,
    lowDiskFree: MutableLongState,
    showClips: MutableState<Boolean>,
    lowDiskDone: MutableState<Boolean>,
    pausedByDisk: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        DiskBtn(I18n.s.lowDiskOpen, Color(0xFF16A34A)) {
            // Only lowDiskFree is reset before the clips open, so lowDiskDone and pausedByDisk are
            // left as they were.
            lowDiskFree.longValue = -1L
            showClips.value = true
        }
        DiskBtn(I18n.s.lowDiskStopRec, Color(0xFFB45309)) {
            vm.stopRecording()
            closeLowDisk(vm, lowDiskFree, lowDiskDone, pausedByDisk, s, resume = true)
        }
        DiskBtn(I18n.s.lowDiskKeep, Color(0xFF475569)) {
            closeLowDisk(vm, lowDiskFree, lowDiskDone, pausedByDisk, s, resume = true)
        }
    }
}
