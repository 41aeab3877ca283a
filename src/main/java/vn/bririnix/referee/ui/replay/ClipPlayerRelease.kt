/*
 * Releases the ExoPlayer when the disposable effect leaves composition.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class ClipPlayerRelease(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
