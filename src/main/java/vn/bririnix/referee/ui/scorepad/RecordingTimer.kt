/*
 * Refreshes recSec about once a second with the whole seconds since recording started, and zeroes
 * it once recording stops.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.local.LocalRecorder

/** Recording elapsed timer in seconds (reset on stop). */
@Composable
fun RecordingTimer(rec: State<LocalRecorder.Status>, recSec: MutableIntState) {
    // Changing this key cancels the running loop and relaunches it, so a stop skips the loop and
    // falls through to the reset.
    LaunchedEffect(rec.value.recording) {
        while (rec.value.recording) {
            // For example, 2,500 ms elapsed gives 2; a clock behind startedDeviceMs clamps to 0.
            recSec.intValue =
                ((System.currentTimeMillis() - rec.value.startedDeviceMs) / 1000).toInt().coerceAtLeast(0)
            delay(1000)
        }
        recSec.intValue = 0
    }
}
