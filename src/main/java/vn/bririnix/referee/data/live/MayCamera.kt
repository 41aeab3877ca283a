package vn.bririnix.referee.data.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.SonicAudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.TeeAudioProcessor
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import vn.bririnix.referee.ui.camera.TaoPlayer
import java.nio.ByteBuffer

/**
 * Máy camera BÊN TRONG app: nhận RTSP (TCP) → giải mã video (để biết định dạng + canh "còn hình
 * không") + lấy luồng âm thanh đã giải mã qua [TeeAudioProcessor] → ghi PCM 16-bit stereo
 * 48 kHz vào [VongPcm]. Mỗi instance là MỘT player.
 */
@OptIn(UnstableApi::class)
class MayCamera(private val ctx: Context, private val rtsp: String, private val vong: VongPcm) {

    private val main = Handler(Looper.getMainLooper())
    private var player: ExoPlayer? = null
    private var surface: Surface? = null

    /** Đã nhận được âm thanh PCM từ luồng giải mã chưa. */
    @Volatile var coTieng = false; private set
    @Volatile var dinhDang: Format? = null; private set

    private val tee = TeeAudioProcessor(object : TeeAudioProcessor.AudioBufferSink {
        @Volatile private var kenh = 2
        @Volatile private var hz = 48000
        @Volatile private var pcm16 = true
        // Called whenever the input format changes. The values apply to every following
        // handleBuffer until the next flush.
        override fun flush(sampleRateHz: Int, channelCount: Int, encoding: Int) {
            hz = sampleRateHz; kenh = channelCount; pcm16 = encoding == C.ENCODING_PCM_16BIT
        }
        override fun handleBuffer(buffer: ByteBuffer) {
            // Sonic upstream resamples to 48 kHz, so buffers are normally accepted. Other
            // encodings are dropped, never converted here.
            if (!pcm16 || hz != 48000 || kenh <= 0) return   // chỉ nhận PCM 16-bit 48 kHz
            val n = buffer.remaining()
            // Copies the bytes out, because the buffer belongs to the audio pipeline and is reused
            // after this returns.
            val raw = ByteArray(n).also { buffer.get(it) }
            val xuatKenh = when (kenh) {
                1 -> PcmTien.monoSangStereo(raw, n)
                2 -> raw
                else -> PcmTien.haiKenhDau(raw, n, kenh)
            }
            vong.ghi(xuatKenh, 0, xuatKenh.size)
            // Set from the audio thread, which is why the field is volatile.
            coTieng = true
        }
    })

    /** RTSP rớt → bỏ player cũ và tạo lại sau 5s. Debounce bằng [dangHen] để lỗi và
     *  ended() cùng lúc không tạo hai player. */
    @Volatile private var dangHen = false
    @Volatile private var dangDung = false
    /**
     * Runs on main. It rechecks dangDung because dung() may have run after the restart was posted.
     */
    private val dungLai = Runnable {
        dangHen = false
        if (dangDung) return@Runnable
        player?.release(); player = null; coTieng = false
        lanDungLai = SystemClock.elapsedRealtime()   // mốc mới để [canh] chờ đủ thời gian khởi động
        tao()
    }
    private fun henDungLai() {
        // At most one restart is ever pending. Both error and ENDED can arrive for the same drop.
        if (dangDung || dangHen) return
        dangHen = true
        main.postDelayed(dungLai, 5000L)
    }

    /** Thời điểm lần bắt đầu/tạo lại player gần nhất. */
    @Volatile private var lanDungLai = 0L

    /** Thời điểm nhận khung hình cuối cùng. */
    @Volatile private var lanCuoiKhung = 0L
    /**
     * True once no video frame has been rendered for more than 5s.
     */
    val matHinh: Boolean get() = SystemClock.elapsedRealtime() - lanCuoiKhung > 5_000L
    /**
     * Resets both marks so that canh does not immediately treat the stale time as a lost stream.
     */
    fun batDau() = main.post { dangDung = false; lanCuoiKhung = SystemClock.elapsedRealtime(); lanDungLai = lanCuoiKhung; tao() }

    private fun tao() {
        val sonic = SonicAudioProcessor().apply { setOutputSampleRateHz(48000) }
        // Âm chỉ lấy qua tee; volume về 0 để không phát ra loa.
        val p = TaoPlayer.build(ctx, arrayOf<AudioProcessor>(sonic, tee)).apply {
            // Audio is only read through the tee, so volume 0 keeps it off the speaker.
            volume = 0f
            setVideoFrameMetadataListener { _, _, _, _ -> lanCuoiKhung = SystemClock.elapsedRealtime() }
            addListener(object : Player.Listener {
                override fun onTracksChanged(tracks: Tracks) {
                    // Only the first format of the first non-empty video group is kept.
                    val vt = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO && it.length > 0 }
                    vt?.getTrackFormat(0)?.let { dinhDang = it }
                }
                override fun onPlayerError(error: PlaybackException) = henDungLai()
                override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_ENDED) henDungLai() }
            })
            setMediaSource(
                // RTP qua TCP, timeout 8s.
                RtspMediaSource.Factory().setForceUseRtpTcp(true).setTimeoutMs(8000)
                    .createMediaSource(MediaItem.fromUri(rtsp)),
            )
            // Reattaches a surface given before the player existed or before a restart.
            surface?.let { setVideoSurface(it) }
            prepare(); playWhenReady = true
        }
        player = p
    }

    /** Canh trên main thread: quá 12s không có khung hình (tính từ khung cuối hoặc lần tạo lại
     *  gần nhất) thì hẹn nối lại. */
    fun canh() = main.post {
        // Taking the later of the two marks gives a freshly recreated player the full 12s to
        // deliver its first frame before another restart.
        val quenMoc = SystemClock.elapsedRealtime() - maxOf(lanCuoiKhung, lanDungLai) > 12_000L
        if (!dangDung && quenMoc) henDungLai()
    }

    /** Gắn/gỡ surface trên main thread. Gọi từ thread khác khi gỡ (s == null) thì chờ tối đa
     *  1s cho việc gỡ xong. */
    fun ganSurface(s: Surface?) {
        // Already on main, so the change is applied at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            surface = s; player?.setVideoSurface(s); return
        }
        val xong = java.util.concurrent.CountDownLatch(1)
        main.post { surface = s; player?.setVideoSurface(s); xong.countDown() }
        // Only a detach waits, up to 1s, so the caller can free the surface after this returns. A
        // timeout is ignored.
        if (s == null) runCatching { xong.await(1, java.util.concurrent.TimeUnit.SECONDS) }
    }

    fun dung() = main.post {
        // Clearing dangHen and removing the callback cancels any pending restart.
        dangDung = true; dangHen = false
        main.removeCallbacks(dungLai)
        player?.release(); player = null
    }

    /**
     * Polls every 200ms until a video format is known or ms has passed. It may return null.
     */
    suspend fun choDinhDang(ms: Long): Format? {
        val het = SystemClock.elapsedRealtime() + ms
        while (SystemClock.elapsedRealtime() < het) {
            dinhDang?.let { return it }
            kotlinx.coroutines.delay(200)
        }
        return dinhDang
    }
}
