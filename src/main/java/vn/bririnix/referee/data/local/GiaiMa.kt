package vn.bririnix.referee.data.local

import android.content.Context
import android.media.MediaCodec
import android.os.SystemClock
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Chuyển giải mã CỨNG ⇄ PHẦN MỀM cho dòng RTSP.
 *
 *  • lỗi giải mã [NGUONG] lần trong [CUA_SO_MS] → tự ưu tiên decoder phần mềm
 *    (xếp lên đầu danh sách qua [BoChon]) và ghi trạng thái bền;
 *  • [tatPhanMem] quay lại phần cứng bằng tay và chặn tự chuyển tiếp.
 */
object GiaiMa {

    private const val SP = "gikidi_giai_ma"
    private const val NGUONG = 2
    private const val CUA_SO_MS = 30 * 60 * 1000L

    /** true = ưu tiên DECODER PHẦN MỀM. Giữ qua khởi động lại. */
    @Volatile var uuTienPhanMem = false
        private set

    /** Vì sao đang ở phần mềm. */
    @Volatile private var lyDo = ""

    /** true = đã quay về cứng bằng tay ([tatPhanMem]) → không tự chuyển sang
     *  phần mềm nữa cho tới khi có lệnh tay [batPhanMem]. */
    @Volatile private var tatTay = false

    /** Thời điểm (đồng hồ tăng, ms) các lần lỗi hợp lệ trong cửa sổ 30 phút. */
    private val moc = ArrayDeque<Long>()

    /**
     * Counts this session only; it is never saved, and it restarts from zero on each launch.
     */
    @Volatile private var tongLoi = 0

    /**
     * Should run before the player builds its codec selector, or the saved choice is not in effect
     * for the first playback.
     */
    fun nap(ctx: Context) {
        val sp = ctx.applicationContext.getSharedPreferences(SP, Context.MODE_PRIVATE)
        uuTienPhanMem = sp.getBoolean("phan_mem", false)
        lyDo = sp.getString("ly_do", "") ?: ""
        tatTay = sp.getBoolean("tat_tay", false)
    }

    private fun luu(ctx: Context) {
        ctx.applicationContext.getSharedPreferences(SP, Context.MODE_PRIVATE).edit()
            .putBoolean("phan_mem", uuTienPhanMem)
            .putString("ly_do", lyDo)
            .putBoolean("tat_tay", tatTay)
            .apply()
    }

    /**
     * Lỗi có phải do bộ GIẢI MÃ không? Đúng khi mã lỗi thuộc nhóm giải mã
     * (4001–4005), hoặc trong chuỗi nguyên nhân có `MediaCodec.CodecException`,
     * lớp tên kết thúc bằng `DecoderException`, hay `IllegalStateException` có
     * stack của android.media.MediaCodec. Các lỗi khác KHÔNG đổi codec.
     */
    fun laLoiGiaiMa(e: PlaybackException): Boolean {
        // A match on the error code alone is enough; no cause-chain walk is needed.
        if (e.errorCode in 4001..4005) return true // nhóm mã lỗi giải mã
        var t: Throwable? = e
        while (t != null) {
            if (t is MediaCodec.CodecException) return true
            if (t.javaClass.name.endsWith("DecoderException")) return true
            // An IllegalStateException counts only if its stack passes through MediaCodec, so
            // unrelated state errors don't switch the codec.
            if (t is IllegalStateException &&
                t.stackTrace.any { it.className.startsWith("android.media.MediaCodec") }
            ) return true
            t = t.cause
        }
        return false
    }

    /** Ghi nhận một lỗi giải mã; đủ [NGUONG] lần trong cửa sổ thì tự CHUYỂN
     *  SANG PHẦN MỀM + ghi bền. */
    fun baoLoi(ctx: Context, e: PlaybackException) {
        if (!laLoiGiaiMa(e)) return
        // Locks the timestamp queue and count, since player error callbacks may come from several
        // threads.
        synchronized(this) {
            val now = SystemClock.elapsedRealtime()
            moc.addLast(now)
            // elapsedRealtime is used so wall-clock changes can't stretch or shrink the 30-minute
            // window; timestamps older than the window are dropped before counting.
            while (moc.isNotEmpty() && now - moc.first() > CUA_SO_MS) moc.removeFirst()
            tongLoi++
            CameraPicture.ghi("LOI GIAI MA ${e.errorCodeName} (${moc.size} lan/${CUA_SO_MS / 60000} phut, phan mem=$uuTienPhanMem)")
            // With NGUONG = 2, two decode errors within 30 minutes switch to software; errors
            // while already in software only get counted.
            if (!uuTienPhanMem && moc.size >= NGUONG) {
                batPhanMem(ctx, "tu dong: ${moc.size} lan loi giai ma phan cung trong ${CUA_SO_MS / 60000} phut", tuDong = true)
            }
        }
    }

    /**
     * [tuDong] = lệnh TỰ ĐỘNG: KHÔNG làm gì nếu [tatTay] đã bật HOẶC đang ở
     * phần mềm rồi. Lệnh TAY luôn áp dụng + xoá cờ [tatTay].
     */
    fun batPhanMem(ctx: Context, vi: String, tuDong: Boolean = false) {
        // An automatic request is ignored after a manual return to hardware, or when software is
        // already on; a manual request always applies.
        if (tuDong && (tatTay || uuTienPhanMem)) return
        // Clears the block set by tatPhanMem, so automatic switching works again afterwards.
        if (!tuDong) tatTay = false // lệnh tay xoá cờ — kể cả khi đã ở phần mềm
        uuTienPhanMem = true
        lyDo = vi
        luu(ctx)
        CameraPicture.ghi("GIAI MA: chuyen sang PHAN MEM — $vi")
    }

    /** Ép quay lại cứng + KHOÁ tự chuyển sang phần mềm tới khi có lệnh tay. */
    fun tatPhanMem(ctx: Context) {
        tatTay = true
        uuTienPhanMem = false
        lyDo = ""
        luu(ctx)
        CameraPicture.ghi("GIAI MA: tro lai PHAN CUNG")
    }

    object BoChon : MediaCodecSelector {
        override fun getDecoderInfos(
            mimeType: String,
            requiresSecureDecoder: Boolean,
            requiresTunnelingDecoder: Boolean,
        ): List<MediaCodecInfo> {
            val ds = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
            // Đưa decoder phần mềm lên đầu, decoder phần cứng vẫn giữ phía sau.
            return if (uuTienPhanMem) ds.sortedBy { !it.softwareOnly } else ds
        }
    }

    /** Trạng thái giải mã dạng JSON. */
    @Throws(JSONException::class)
    fun json(): JSONObject = JSONObject()
        .put("phan_mem", uuTienPhanMem)
        .put("ly_do", lyDo)
        .put("tat_tay", tatTay)
        .put("loi_phien_nay", tongLoi)
}
