/*
 * Seeks the player to a fixed global time through seekGlobal, using the cumulative offsets and
 * total length, then starts playback.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SeekAndPlayAction(
    private val at: Long,
    private val player: ExoPlayer,
    private val total: Long,
    private val cum: List<Long>,
    private val pos: MutableLongState,
    private val hint: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        seekGlobal(total, cum, player, pos, hint, at)
        // Playback starts only after the seek, so it resumes from the new position.
        player.play()
    }
}
