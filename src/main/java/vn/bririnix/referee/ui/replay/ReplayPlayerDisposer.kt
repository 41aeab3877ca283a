package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** Giải phóng player khi rời composition. */
class ReplayPlayerDisposer(private val player: ExoPlayer) : DisposableEffectResult {

    /**
     * The player must not be used after this runs. Anything still holding it, such as seek
     * actions, would be calling a released player.
     */
    override fun dispose() {
        player.release()
    }
}
