package vn.bririnix.referee.data.local

import android.content.Context
import android.net.Uri
import android.util.Log
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Bản sao go2rtc CHẠY NGAY TRÊN ĐIỆN THOẠI (127.0.0.1:1984).
 *
 *  • [urlNoiBo] — URL trang xem luồng trên bản sao.
 *  • [keoVe] — kéo nguồn camera từ server về khai VÀO bản sao, rồi trả URL cục bộ.
 *  • [giuCamera] — camera nội bộ im lặng hoặc đổi IP → nhận mặt lại và khai luồng mới.
 */
object Go2rtcNoiBo {

    private const val LOCAL = "http://127.0.0.1:1984"

    /** URL mở trang xem trên CHÍNH máy (loopback), chế độ mse. */
    fun urlNoiBo(src: String): String = "$LOCAL/stream.html?src=$src&mode=mse"

    /** Có trỏ về chính máy này không (127.0.0.1 hoặc localhost). */
    fun laNoiBo(url: String): Boolean {
        val host = runCatching { URI(url.trim()).host }.getOrNull() ?: return false
        return host == "127.0.0.1" || host.equals("localhost", ignoreCase = true)
    }

    /**
     * Khai nguồn camera của [url] vào bản sao và trả URL xem cục bộ.
     * null = không dựng được.
     */
    fun keoVe(ctx: Context, url: String): String? {
        val s = url.trim()
        // Local URLs are refused so a stream is never pulled from the copy back into itself.
        if (!s.startsWith("http") || laNoiBo(s)) return null
        val src = CameraFallback.srcOf(s) ?: return null
        if (!RemoteSupport.localGo2rtcAlive()) return null
        // Đã khai từ lần trước mà vẫn ra hình → dùng luôn.
        val daCo = nguonCua(LOCAL, src)
        // A stream declared earlier is reused only if it still sends video; otherwise it is
        // declared again below.
        if (daCo != null && coHinh(src)) return urlNoiBo(src)

        // Lấy nguồn từ server; không được thì dựng rtsp từ cấu hình đã lưu.
        val base = CameraFallback.baseOf(s)
        // Falls back to the single URL built from saved settings when the server returns no
        // producers; if that is also null, the whole call returns null.
        val nguon = (if (base != null) nguonCua(base, src) else null)
            ?: listOf(CameraFallback.urlFor(ctx, s) ?: return null)

        // Chỉ khai nguồn rtsp:// hoặc rtsps://.
        if (nguon.any { !it.startsWith("rtsp://") && !it.startsWith("rtsps://") }) return null
        if (!khai(src, nguon.first())) return null
        if (coHinh(src)) return urlNoiBo(src)
        // Khai mới mà không ra hình → gỡ; luồng đã có từ trước thì để nguyên.
        if (daCo == null) xoa(src)
        return null
    }

    // Camera nội bộ: cổng im lặng hoặc IP đã thuộc camera khác → dò lại camera đã nhớ
    // theo seri/MAC, khai luồng ở IP mới và lưu lại cấu hình.
    @Volatile private var lanImLang = 0
    @Volatile private var lanDoCuoi = 0L

    fun giuCamera(ctx: Context) {
        val camUrl = Prefs.load(ctx).cameraUrl
        if (!laNoiBo(camUrl)) return
        val src = CameraFallback.srcOf(camUrl) ?: return
        // Lấy rtsp:// của luồng đang khai trong bản sao, bằng không dựng từ cấu hình đã lưu.
        val rtsp = nguonCua(LOCAL, src)?.firstOrNull { it.startsWith("rtsp://") }
            ?: CameraFallback.urlFor(ctx, camUrl) ?: return
        val u = runCatching { java.net.URI(rtsp) }.getOrNull() ?: return
        val host = u.host ?: return
        // Port 554 is the RTSP default when the URL names none.
        val port = if (u.port > 0) u.port else 554
        // Splits user info at the first ':' only, so a password may itself contain ':'; parts that
        // fail to decode are kept raw.
        val acct = (u.rawUserInfo ?: "").split(':', limit = 2)
            .map { runCatching { java.net.URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
        val user = acct.getOrElse(0) { "" }
        val pass = acct.getOrElse(1) { "" }

        val daBiet = CameraDinhDanh.daNho(ctx)
        // true = cổng mở nhưng mặt camera ở IP này không khớp camera đã nhớ.
        var khac = false
        if (CameraDinhDanh.moCong(host, port, timeout = 1500)) {
            // Vừa nhận mặt gần đây ở đúng IP này thì khỏi đọc lại.
            val mat = if (daBiet != null && daBiet.first == host &&
                System.currentTimeMillis() - daBiet.third <= 600_000L
            ) null else CameraDinhDanh.doc(host, user, pass)
            // A mismatch is only possible when a fresh face was read at the same remembered IP;
            // with no face read, an open port counts as the same camera.
            khac = mat != null && daBiet != null && daBiet.first == host && !mat.trungVoi(daBiet.second)
            if (!khac) {
                lanImLang = 0
                if (mat != null) CameraDinhDanh.ghiNho(ctx, host, mat)
                return
            }
        }
        if (!khac) {
            lanImLang++
            if (lanImLang < 2) {  // chỉ dò lại từ lần im lặng thứ 2
                log("camera $host:$port im lặng lần $lanImLang")
                return
            }
        }
        // Searches for the camera at most once per 10 minutes (600000 ms), even when silence keeps
        // repeating.
        if (System.currentTimeMillis() - lanDoCuoi < 600_000L) return

        if (daBiet == null || daBiet.first != host) {
            log("camera $host im lặng, chưa nhận mặt (đã nhớ: ${daBiet?.first})")
            return
        }

        // The time is stamped before searching, so a failed search still waits the full 10 minutes
        // before the next try.
        lanDoCuoi = System.currentTimeMillis()
        log(
            "camera $host im lặng${if (khac) " (IP đã thuộc camera khác)" else ""} " +
            "→ dò tìm ${daBiet.second}"
        )
        val ip = CameraDinhDanh.timLai(ctx, daBiet.second, user, pass, host)
        if (ip == null) {
            log("không tìm thấy camera ${daBiet.second.seri} ${daBiet.second.mac}")
            return
        }

        // Giữ nguyên rtsp cũ (cả user/pass), chỉ thay host bằng IP mới.
        val rtspMoi = Regex("(//(?:[^@/]*@)?)" + Regex.escape(host)).replaceFirst(rtsp, "\$1$ip")
        val tenMoi = "cam_" + ip.replace('.', '_')
        val urlMoi = runBlocking { CameraCodec.khaiLuong(tenMoi, rtspMoi) }
        if (urlMoi == null) {
            log("thấy camera ở $ip nhưng khai luồng không ra hình")
            return
        }
        log("camera đổi IP $host → $ip (khớp ${daBiet.second.hang} ${daBiet.second.seri} ${daBiet.second.mac})")

        Prefs.saveCameraUrl(ctx, urlMoi)
        CameraFallback.learn(ctx, urlMoi)
        CameraDinhDanh.ghiNho(ctx, ip, daBiet.second)
        // The old stream is removed only after the new URL is saved, so the old one stays if
        // saving fails part way.
        if (tenMoi != src) xoa(src)  // gỡ tên luồng cũ
        lanImLang = 0
    }

    private fun log(m: String) = Log.i("Go2rtcNoiBo", m)

    /** Các url producer của [src] trên go2rtc ở [base]; null nếu không có hoặc lỗi. */
    private fun nguonCua(base: String, src: String): List<String>? = runCatching {
        val c = mo("$base/api/streams?src=${Uri.encode(src)}", "GET", 3000)
        // Any status other than 200 gives null; the body is not read.
        val body = if (c.responseCode != 200) null
            else c.inputStream.bufferedReader().use { it.readText() }
        c.disconnect()
        if (body == null) return@runCatching null
        val arr = JSONObject(body).optJSONArray("producers") ?: return@runCatching null
        (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("url")?.takeIf(String::isNotBlank) }
            .ifEmpty { null }
    }.getOrNull()

    /** PUT /api/streams?name=&src= trên bản sao. */
    private fun khai(src: String, rtsp: String): Boolean = runCatching {
        val c = mo(
            "$LOCAL/api/streams?name=${Uri.encode(src)}&src=${java.net.URLEncoder.encode(rtsp, "UTF-8")}",
            "PUT", 5000,
        )
        val ok = c.responseCode in 200..299
        c.disconnect()
        ok
    }.getOrDefault(false)

    private fun xoa(src: String) {
        runCatching {
            val c = mo("$LOCAL/api/streams?src=${Uri.encode(src)}", "DELETE", 3000)
            // Reading responseCode sends the DELETE; errors are ignored.
            c.responseCode; c.disconnect()
        }
    }

    /** Ra hình THẬT: đọc thử tới 48 KB từ stream.mp4, nhiều hơn một bộ đệm 8 KB mới tính là có hình. */
    private fun coHinh(src: String): Boolean = runCatching {
        val c = mo("$LOCAL/api/stream.mp4?src=${Uri.encode(src)}", "GET", 12000)
        if (c.responseCode != 200) { c.disconnect(); return@runCatching false }
        val buf = ByteArray(8192)
        var dem = 0
        c.inputStream.use { lt ->
            while (dem < 48 * 1024) { val n = lt.read(buf); if (n <= 0) break; dem += n }
        }
        c.disconnect()
        // Counts only as a picture when more than one 8192-byte buffer arrived; reading stops once
        // 48 KB (49152 bytes) is reached or the stream ends, so one short header read alone gives
        // false.
        dem > buf.size
    }.getOrDefault(false)

    private fun mo(u: String, method: String, readMs: Int): HttpURLConnection =
        (URL(u).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 3000
            readTimeout = readMs
        }
}
