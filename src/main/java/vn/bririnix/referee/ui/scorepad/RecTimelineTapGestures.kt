/*
 * Maps a tap's horizontal position to a proportional seek value.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.recTimelineTapGestures(onSeek: (Long) -> Unit, total: Long) {
    // A tap at x=150 on a 600-wide area with total 4000 seeks 1000; negative results clamp to 0.
    detectTapGestures { offset ->
        onSeek((offset.x.toDouble() / size.width * total).toLong().coerceAtLeast(0L))
    }
}
