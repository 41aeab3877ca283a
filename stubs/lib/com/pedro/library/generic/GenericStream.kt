// Stand-in for RootEncoder's com.pedro.library.generic.GenericStream (served by no registry): only
// the members the app calls. Encoding and publishing are a renderer's work, so there is no network:
// the stream prepares and starts its sources, counts the audio frames they give it and reports the
// connection through its ConnectChecker (success for a URL scheme RootEncoder publishes to).
package com.pedro.library.generic

import android.content.Context
import android.graphics.SurfaceTexture
import com.pedro.common.ConnectChecker
import com.pedro.encoder.Frame
import com.pedro.encoder.input.audio.GetMicrophoneData
import com.pedro.encoder.input.gl.render.filters.`object`.ImageObjectFilterRender
import com.pedro.encoder.input.sources.audio.AudioSource
import com.pedro.encoder.input.sources.video.VideoSource
import com.pedro.library.util.FpsListener

class GenericStream(
    private val context: Context,
    private val connectChecker: ConnectChecker,
    private val videoSource: VideoSource,
    private val audioSource: AudioSource,
) {
    private val client = GenericStreamClient()
    private val gl = GlStreamInterface()
    private var fpsListener: FpsListener.Callback? = null
    private var videoBitrate = 0

    var isStreaming = false
        private set

    /** Audio frames the audio source handed over since the stream started. */
    @Volatile var audioFrames = 0L
        private set

    fun prepareVideo(width: Int, height: Int, bitrate: Int, fps: Int, iFrameInterval: Int): Boolean {
        if (width <= 0 || height <= 0 || bitrate <= 0 || fps <= 0) return false
        videoSource.width = width; videoSource.height = height; videoBitrate = bitrate
        return videoSource.create(width, height, fps, 0)
    }

    /**
     * The bitrate is ignored here; RootEncoder configures its audio encoder with it.
     */
    fun prepareAudio(sampleRate: Int, isStereo: Boolean, bitrate: Int): Boolean =
        audioSource.create(sampleRate, isStereo, false, false)

    fun getStreamClient() = client
    fun getGlInterface() = gl
    fun setFpsListener(callback: FpsListener.Callback) { fpsListener = callback }
    /**
     * Only stored here; RootEncoder changes the running encoder's bitrate.
     */
    fun setVideoBitrateOnFly(bitrate: Int) { videoBitrate = bitrate }

    fun startStream(url: String) {
        isStreaming = true
        videoSource.start(SurfaceTexture(0))
        audioSource.start(object : GetMicrophoneData {
            override fun inputPCMData(frame: Frame) { audioFrames++ }
        })
        connectChecker.onConnectionStarted(url)
        val scheme = url.substringBefore("://", "").lowercase()
        if (scheme in listOf("rtmp", "rtmps", "rtsp", "rtsps", "srt", "udp")) connectChecker.onConnectionSuccess()
        else connectChecker.onConnectionFailed("Unsupported protocol: $scheme")
    }

    fun stopStream() {
        isStreaming = false
        videoSource.stop(); audioSource.stop()
        connectChecker.onDisconnect()
    }

    fun release() { videoSource.release(); audioSource.release() }
}

class GenericStreamClient {
    private var reTries = 0

    fun setReTries(reTries: Int) { this.reTries = reTries }
    fun setLogs(enabled: Boolean) {}
    /** True while retries are left; the reconnection itself is a renderer's work. */
    fun reTry(delay: Long, reason: String): Boolean = reTries-- > 0
    fun hasCongestion(): Boolean = false
}

class GlStreamInterface {
    private val filters = ArrayList<ImageObjectFilterRender>()

    fun addFilter(filter: ImageObjectFilterRender) { filters.add(filter) }
}
