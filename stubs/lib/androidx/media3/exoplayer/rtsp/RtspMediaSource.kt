// Stand-in for media3's exoplayer-rtsp module, which no registry serves: only the members the app
// calls. There is no RTSP client here, so the source fails to open like an unreachable camera and
// the app's own fallbacks (go2rtc, reconnect) take over.
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

class RtspMediaSource private constructor() {
    class Factory {
        private var timeoutMs = 8_000L

        /**
         * Ignored here; media3 uses it to force RTP over TCP.
         */
        fun setForceUseRtpTcp(forceUseRtpTcp: Boolean): Factory = this

        fun setTimeoutMs(timeoutMs: Long): Factory = apply { this.timeoutMs = timeoutMs }

        fun createMediaSource(mediaItem: MediaItem): MediaSource =
            ProgressiveMediaSource.Factory(
                DefaultHttpDataSource.Factory().setConnectTimeoutMs(timeoutMs.toInt()),
            ).createMediaSource(mediaItem)
    }
}
