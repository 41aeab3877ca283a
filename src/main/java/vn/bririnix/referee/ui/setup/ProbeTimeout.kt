package vn.bririnix.referee.ui.setup

import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

/**
 * Timeout path of the same probe, sharing the done flag with the listener so only one outcome is
 * reported.
 */
internal class ProbeTimeout(
    private val done: Ref.BooleanRef,
    private val scope: CoroutineScope,
    private val cont: CancellableContinuation<String?>,
    private val player: ExoPlayer
) : Runnable {
    // Fired when the probe waited too long; reports the failure as "timeout".
    override fun run() = finishProbe(done, scope, cont, player, "timeout")
}
