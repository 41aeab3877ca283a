package vn.bririnix.referee.ui.camera

import android.content.Context
import android.view.LayoutInflater
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.ui.PlayerView
import vn.bririnix.referee.R
import vn.bririnix.referee.data.local.GiaiMa

/**
 * Nhà máy [ExoPlayer] và [PlayerView] dùng chung.
 */
object TaoPlayer {

    /**
     * Tạo [PlayerView]. `texture` lấy từ `R.layout.review_player`; còn lại là [PlayerView] thường,
     * tắt điều khiển.
     */
    fun view(ctx: Context, texture: Boolean): PlayerView =
        if (texture) LayoutInflater.from(ctx).inflate(R.layout.review_player, null) as PlayerView
        else PlayerView(ctx).apply { useController = false }

    /**
     * Trả một player sẵn sàng phát.
     *
     * Có [xuLyTieng] thì các bộ xử lý tiếng được gắn vào audio sink. [baoGiaiMa] bật báo lỗi phát
     * qua [GiaiMa]. [chinh] cho người gọi chỉnh thêm Builder.
     */
    fun build(
        ctx: Context,
        xuLyTieng: Array<AudioProcessor>? = null,
        baoGiaiMa: Boolean = true,
        chinh: ExoPlayer.Builder.() -> Unit = {},
    ): ExoPlayer {
        // The listener below captures only the application context, never the caller's context.
        val app = ctx.applicationContext
        // The if expression is the receiver of the two setters below, so decoder fallback and
        // GiaiMa.BoChon apply in both branches.
        val hang = if (xuLyTieng == null) {
            DefaultRenderersFactory(app)
        } else {
            // Audio sink riêng mang các bộ xử lý tiếng.
            object : DefaultRenderersFactory(app) {
                /**
                 * The enableFloatOutput and enableAudioTrackPlaybackParams flags are ignored. The
                 * sink carries only the given processors.
                 */
                override fun buildAudioSink(
                    context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean,
                ): DefaultAudioSink =
                    DefaultAudioSink.Builder(context).setAudioProcessors(xuLyTieng).build()
            }
        }
            .setEnableDecoderFallback(true)
            .setMediaCodecSelector(GiaiMa.BoChon)

        // The caller's tweaks run on the Builder before build(), so they cannot change the
        // renderers factory already passed in.
        val player = ExoPlayer.Builder(ctx, hang).apply(chinh).build()

        // Added after build, so playback errors are reported only while this listener stays
        // attached.
        if (baoGiaiMa) player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                GiaiMa.baoLoi(app, error)
            }
        })
        return player
    }
}
