/*
 * Player listener that ends an RTSP probe through finishProbe. Reaching the ready state or seeing
 * a video width above zero reports success with a null reason. An error reports the error code
 * name plus the messages of its whole cause chain.
 */
package vn.bririnix.referee.ui.setup

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

internal class ProbeRtspListener(
    private val done: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val cont: CancellableContinuation<String?>,
    private val player: ExoPlayer,
    private val url: String
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) finishProbe(done, scope, cont, player, null)
    }

    override fun onVideoSizeChanged(vs: VideoSize) {
        if (vs.width > 0) finishProbe(done, scope, cont, player, null)
    }

    override fun onPlayerError(e: PlaybackException) {
        // Walks e and each cause in turn, joining their messages with " | "; a null message
        // becomes an empty string.
        val chain = generateSequence<Throwable>(e) { it.cause }
            .joinToString(" | ") { it.message.orEmpty() }
        Log.i("CamWizard", "probe fail $url: ${e.errorCodeName} $chain")
        finishProbe(done, scope, cont, player, "${e.errorCodeName} $chain")
    }
}
