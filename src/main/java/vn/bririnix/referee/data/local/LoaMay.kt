package vn.bririnix.referee.data.local

import android.content.Context
import android.media.AudioManager
import android.os.Build

import org.json.JSONObject

/**
 * Kiểm tra và mở lại loa máy (kênh nhạc).
 */
object LoaMay {
    private fun am(ctx: Context) =
        ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** Loa may KHÔNG KÊU đâu: tắt kênh HOẶC vol đã gập về 0. */
    fun tat(ctx: Context): Boolean = runCatching {
        val a = am(ctx)
        // From API 23 a muted stream counts as silent even when its volume is above 0. Older
        // versions check volume only.
        if (Build.VERSION.SDK_INT >= 23 && a.isStreamMute(AudioManager.STREAM_MUSIC)) true
        else a.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
    }.getOrDefault(false)

    /** Mở lại loa máy; nếu vol đang 0 thì đặt lên khoảng 2/3 mức tối đa. */
    fun moLai(ctx: Context) {
        // Any failure is swallowed, and then nothing is logged.
        runCatching {
            val a = am(ctx)
            // The state is read before any change so the log shows what it was.
            val truoc = "muted=${Build.VERSION.SDK_INT >= 23 && a.isStreamMute(AudioManager.STREAM_MUSIC)} " +
                "vol=${a.getStreamVolume(AudioManager.STREAM_MUSIC)}/${a.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}"
            if (Build.VERSION.SDK_INT >= 23) {
                a.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0
                )
            } else {
                @Suppress("DEPRECATION") a.setStreamMute(AudioManager.STREAM_MUSIC, false)
            }
            // Unmuting can leave the volume at 0. With max 15 this sets 10; with max 1, 1*2/3 is
            // 0, so it is raised to 1.
            if (a.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                a.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    (a.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2 / 3).coerceAtLeast(1), 0
                )
            }
            // Giữ nguyên mức, chỉ hiện thanh âm lượng lên màn hình.
            a.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI)
            CameraPicture.ghi("DOC DIEM: mo lai loa may (truoc: $truoc)")
        }
    }

    /** Trạng thái loa máy dạng JSON. */
    fun json(ctx: Context): JSONObject =
        runCatching {
            val a = am(ctx)
            // If any read fails, an empty object is returned. "tat" is read separately, so it may
            // not match the volume if that changed in between.
            JSONObject()
                .put("tat", tat(ctx))
                .put("am_luong", a.getStreamVolume(AudioManager.STREAM_MUSIC))
                .put("toi_da", a.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        }.getOrElse { JSONObject() }
}
