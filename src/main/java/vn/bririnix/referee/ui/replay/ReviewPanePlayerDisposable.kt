/*
 * Releases the captured ExoPlayer when the disposable effect that returned it is disposed.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ReviewPanePlayerDisposable(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
