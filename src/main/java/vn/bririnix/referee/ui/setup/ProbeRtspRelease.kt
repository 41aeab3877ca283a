/*
 * Callback that releases the probe player whatever Throwable it receives, discarding any exception
 * release throws.
 */
package vn.bririnix.referee.ui.setup

import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope

internal class ProbeRtspRelease(private val scope: CoroutineScope, private val player: ExoPlayer) :
    (Throwable?) -> Unit {
    override fun invoke(it: Throwable?) {
        runCatching { player.release() }
    }
}
