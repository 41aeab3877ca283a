package vn.bririnix.referee.ui.setup

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.local.CameraHealth
import vn.bririnix.referee.ui.camera.TaoPlayer

/** Dò URL camera cho trình hướng dẫn. */
internal object CameraProbe {
    /** Luồng trên go2rtc ngoài còn sống thì giữ [url]; không thì kéo luồng về go2rtc trên máy. */
    suspend fun resolveWorkingUrl(ctx: Context, url: String): String? =
        if (CameraHealth.probe(url)?.kind == CameraHealth.Kind.OK) url
        else if (localGo2rtc(ctx)) go2rtcRemote(ctx, url) else null

    /** Mở thử [url] RTSP: null = đã sẵn sàng/có hình, còn lại là lý do lỗi ("timeout" sau [timeoutMs]). */
    suspend fun probeRtsp(ctx: Context, url: String, timeoutMs: Long = 8_000): String? =
        withContext(Dispatchers.Main) {
            // ExoPlayer must be used on the thread it was built on, so building, listening, timing
            // out and releasing all happen on the main looper.
            suspendCancellableCoroutine { cont ->
                val done = Ref.BooleanRef()
                // Muted so the test stream plays silently.
                val player = TaoPlayer.build(ctx, baoGiaiMa = false).apply { volume = 0f }
                player.addListener(ProbeRtspListener(done, this, cont, player, url))
                // If the caller is cancelled, the player is still released.
                cont.invokeOnCancellation(ProbeRtspRelease(this, player))
                // Forces RTP over TCP instead of UDP.
                player.setMediaSource(RtspMediaSource.Factory().setForceUseRtpTcp(true)
                    .setTimeoutMs(timeoutMs).createMediaSource(MediaItem.fromUri(url)))
                player.prepare()
                // The posted timeout is not removed on success; the done flag makes it a no-op
                // then.
                Handler(Looper.getMainLooper()).postDelayed(ProbeTimeout(done, this, cont, player), timeoutMs)
            }
        }
}

/** Kết thúc thử đúng một lần: nhả player rồi trả [reason] (null = được). */
internal fun finishProbe(
    done: Ref.BooleanRef, scope: CoroutineScope, cont: CancellableContinuation<String?>,
    player: ExoPlayer, reason: String?,
) {
    // A second outcome, such as a late timeout after success, is ignored.
    if (done.element) return
    done.element = true
    // A failing release() is swallowed so it cannot stop the resume below.
    scope.launch { runCatching { player.release() } }
    // A continuation that was already cancelled is not resumed.
    if (cont.isActive) cont.resume(reason)
}
