/*
 * Releases the wrapped ExoPlayer when the Compose disposable effect is disposed.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerReleaser(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() { player.release() }
}
