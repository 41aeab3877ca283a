/*
 * Holds the Compose state of the camera picture-in-picture: layout, corner, size, zoom and pan,
 * plus flags for the minimized, fullscreen and controls views. Entering fullscreen saves the
 * layout so that exiting can restore it.
 */
package vn.bririnix.referee.ui.camera

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import vn.bririnix.referee.ui.replay.ZoomPanState

/** State + toggle cho CameraPip. */
class CameraPipState {
    var layout by mutableStateOf(PipLayout.Inline)
    var corner by mutableStateOf(PipCorner.BottomEnd)
    var size by mutableFloatStateOf(1.5f)
    /** zoom khởi tạo 1×. */
    var zoom by mutableFloatStateOf(1.0f)
    val zp = ZoomPanState()
    var minimized by mutableStateOf(false)
    var fullscreen by mutableStateOf(false)
    var showControls by mutableStateOf(false)
    private var layoutBeforeFull: PipLayout? = null
    /**
     * The guard keeps a repeated call from overwriting the saved layout.
     */
    fun enterFullscreen() { if (!fullscreen) { layoutBeforeFull = layout; fullscreen = true } }
    fun exitFullscreen() { layoutBeforeFull?.let { layout = it }; layoutBeforeFull = null; fullscreen = false }
}
