package vn.bririnix.referee.data.live

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import vn.bririnix.referee.data.local.Prefs
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder

/**
 * Phát live YouTube/Facebook qua API của go2rtc:
 *   - Gốc go2rtc lấy từ cameraUrl (vd http://<host>:1984/api/...).
 *   - Bắt đầu: tạo stream nội bộ ffmpeg-wrapped (h264/aac) từ nguồn camera rồi đẩy luồng
 *     lên RTMP trực tiếp.
 *   - Dừng: xoá stream đẩy.
 */
object LivePublisher {

    const val STREAM = "gikidi_applive"

    data class LiveStatus(
        val reachable: Boolean,
        val appLiveActive: Boolean,   // luồng máy LỚN đang đẩy
        val appLiveBytes: Long,
        val appLiveDst: String,
        val otherPublishActive: Boolean, // luồng máy NHỎ đã push ai đó
        val otherDsts: List<String> = emptyList(), // url máy NHỎ đang đẩy
    )

    /** go2rtc base từ cameraUrl (…/api/stream.mjpeg?src=camXXXX → http://host:1984). */
    fun baseFromCameraUrl(cameraUrl: String): String? = runCatching {
        val u = URI(cameraUrl.trim())
        val scheme = u.scheme ?: return null
        /**
         * Only http or https URLs on port 1984 yield a base. Any other port, or a parse error
         * caught by runCatching, gives null.
         */
        if (!scheme.startsWith("http") || u.port != 1984) return null
        "http://${u.host}:1984"
    }.getOrNull()

    /** Xem có gì đang lấy khỏi camera + còn đẩy gì không. Không ném lỗi. */
    suspend fun status(base: String): LiveStatus = withContext(Dispatchers.IO) {
        try {
            val root = JSONObject(get("$base/api/streams"))
            var appLiveBytes = 0L
            var appLiveDst = ""
            var appLiveActive = false
            var otherPublish = false
            val others = ArrayList<String>()
            root.keys().forEach { name ->
                val o = root.optJSONObject(name) ?: return@forEach
                val cons = o.optJSONArray("consumers") ?: return@forEach
                for (i in 0 until cons.length()) {
                    val c = cons.optJSONObject(i) ?: continue
                    // Only rtmp consumers count as publishing. Other consumer formats reading the
                    // camera are ignored.
                    if (c.optString("format_name") == "rtmp") {
                        if (name == STREAM) {
                            appLiveActive = true
                            // If STREAM has several rtmp consumers, the values of the last one
                            // read are kept.
                            appLiveBytes = c.optLong("bytes_send")
                            appLiveDst = c.optString("url")
                        } else {
                            otherPublish = true
                            others.add(c.optString("url"))
                        }
                    }
                }
            }
            LiveStatus(true, appLiveActive, appLiveBytes, appLiveDst, otherPublish, others)
        } catch (_: Throwable) {
            // Any network or JSON error reports unreachable with empty fields, so callers never
            // see an exception.
            LiveStatus(false, false, 0, "", false)
        }
    }

    /** Tên stream nguồn của máy LỚN: ưu tiên entry "camera1"; không có thì lấy stream
     *  không-gikidi và không kết thúc `_live`/`_sub`; cuối cùng lấy stream không-gikidi bất kỳ. */
    private fun pickSource(root: JSONObject): String? {
        val keys = root.keys().asSequence().toList()
        keys.firstOrNull { it == "camera1" }?.let { return it }
        // The gikidi_ prefix is excluded, so STREAM itself (gikidi_applive) can never be chosen as
        // its own source.
        keys.firstOrNull { !it.startsWith("gikidi_") && !it.endsWith("_live") && !it.endsWith("_sub") }
            ?.let { return it }
        return keys.firstOrNull { !it.startsWith("gikidi_") }
    }

    /** Bắt đầu đẩy camera trận đang bật → YouTube và TỰ XÁC MINH đã có luồng. */
    suspend fun start(base: String, dst: String): StartState = withContext(Dispatchers.IO) {
        try {
            val root = JSONObject(get("$base/api/streams"))
            val src = pickSource(root) ?: return@withContext StartState.FAILED
            // ffmpeg: nguồn rtsp → h264/aac cho FLV/YouTube.
            val wrapped = "ffmpeg:$src#video=h264#audio=aac"
            // Creates the internal stream first, because the following POST names it as its src.
            http("PUT", "$base/api/streams?name=$STREAM&src=${enc(wrapped)}") // tạo stream nội bộ
            http("POST", "$base/api/streams?src=$STREAM&dst=${enc(dst)}")     // đẩy lên YouTube
            var sawActive = false
            // There are 24 polls 1.5 s apart, so verification waits about 36 s before it settles
            // on SENDING or FAILED.
            for (i in 0 until 24) {                                             // xác minh ~36s
                delay(1500)
                val st = status(base)
                if (st.appLiveActive) sawActive = true
                // LIVE needs more than 50_000 bytes sent, not just an rtmp consumer being present.
                if (st.appLiveActive && st.appLiveBytes > 50_000) return@withContext StartState.LIVE
            }
            // có stream nhưng chưa thấy đủ bytes
            if (sawActive) return@withContext StartState.SENDING
            // thất bại hẳn → xoá stream đẩy
            http("DELETE", "$base/api/streams?src=$STREAM")
            StartState.FAILED
        } catch (_: Throwable) {
            StartState.FAILED
        }
    }

    /** Dừng đẩy: xoá stream nội bộ. */
    suspend fun stop(base: String): Boolean = withContext(Dispatchers.IO) {
        try {
            http("DELETE", "$base/api/streams?src=$STREAM")
            true
        } catch (_: Throwable) { false }
    }

    /** Mỗi phút tự bật lại live YouTube của Club nếu rớt. Bỏ qua khi đang phát từ bảng điểm
     *  hoặc khi kiểu live "bang_diem" tự phát. */
    suspend fun keepAliveLoop(ctx: Context) {
        while (true) {
            runCatching {
                val setup = Prefs.load(ctx)
                // Auto-restart is skipped while publishing runs from the scoreboard, when
                // scoreboard mode self-publishes, when auto is off, or when no key is set.
                if (PhatTuBangDiem.dangChay() ||
                    (setup.liveKieu == "bang_diem" && setup.liveTuPhat) ||
                    !setup.liveClubAuto || setup.liveClubKey.isBlank()) return@runCatching
                // An explicit liveBase overrides the one derived from cameraUrl.
                val base = setup.liveBase.ifBlank { baseFromCameraUrl(setup.cameraUrl) ?: "" }
                if (base.isBlank()) return@runCatching
                val st = status(base)
                // It restarts only when go2rtc answered and our stream has no rtmp consumer. If
                // go2rtc is unreachable, nothing is done.
                if (st.reachable && !st.appLiveActive) start(base, ytUrl(setup.liveClubKey))
            }
            // The delay sits outside runCatching, so one failed pass still waits a minute before
            // the next.
            delay(60_000L)
        }
    }

    fun ytUrl(key: String) = "rtmp://a.rtmp.youtube.com/live2/${key.trim()}"
    fun fbUrl(key: String) = "rtmps://live-api-s.facebook.com:443/rtmp/${key.trim()}"

    enum class StartState { LIVE, SENDING, FAILED }

    // ── HTTP nhỏ ──
    private fun enc(v: String) = URLEncoder.encode(v, "UTF-8")
    private fun get(url: String): String {
        val c = URL(url).openConnection().apply {
            connectTimeout = 2500; readTimeout = 2500
        }
        return c.inputStream.bufferedReader().readText()
    }
    private fun http(method: String, url: String) {
        val c = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method; connectTimeout = 2500; readTimeout = 4000
        }
        // Reading responseCode forces the request to be sent. The status value itself is ignored,
        // so HTTP errors do not throw here.
        c.responseCode
        c.disconnect()
    }

    /** Stream key chỉ gồm ký tự in được (0x21..0x7E). */
    fun sanitizeKey(v: String): String = buildString {
        // Spaces, control characters and non-ASCII are dropped, for example "ab c\n" becomes
        // "abc".
        for (ch in v) if (ch.code in 0x21..0x7E) append(ch)
    }
}
