package vn.bririnix.referee.data.local

import android.content.Context
import android.net.Uri
import java.net.URL
import org.json.JSONObject

/**
 * Dự phòng cho camera xem qua go2rtc: khi go2rtc còn sống thì học URL rtsp:// trực tiếp của
 * camera (producer của luồng), khi go2rtc sập thì trả URL trực tiếp đã học.
 */
object CameraFallback {

    private fun sp(ctx: Context) = ctx.getSharedPreferences("camera_fallback", Context.MODE_PRIVATE)

    /** Tên luồng (tham số src) của một URL go2rtc; null nếu không có. */
    fun srcOf(url: String): String? =
        Regex("[?&]src=([^&#]+)").find(url)?.groupValues?.get(1)?.let(Uri::decode)?.takeIf { it.isNotBlank() }

    /** Gốc http(s)://host:port của URL go2rtc. */
    fun baseOf(url: String): String? = runCatching {
        val u = URL(url.trim())
        // Non-http schemes such as rtsp give null. A URL with no explicit port reports -1, so no
        // colon is added.
        if (!u.protocol.startsWith("http")) null
        else "${u.protocol}://${u.host}" + (if (u.port > 0) ":${u.port}" else "")
    }.getOrNull()

    /** URL trực tiếp đã học cho luồng của [url]. */
    fun urlFor(ctx: Context, url: String): String? =
        srcOf(url)?.let { sp(ctx).getString("src_$it", null) }

    /** Hỏi go2rtc producer rtsp:// của luồng rồi nhớ lại. */
    fun learn(ctx: Context, url: String) {
        val src = srcOf(url) ?: return
        val base = baseOf(url) ?: return
        val body = get("$base/api/streams?src=${Uri.encode(src)}") ?: return
        val arr = runCatching { JSONObject(body).optJSONArray("producers") }.getOrNull() ?: return
        val rtsp = (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("url") }
            .firstOrNull { it.startsWith("rtsp://") || it.startsWith("rtsps://") } ?: return
        sp(ctx).edit().putString("src_$src", rtsp).apply()
    }

    /** go2rtc của [url] còn trả lời /api/streams. */
    fun go2rtcAlive(url: String): Boolean = baseOf(url)?.let { get("$it/api/streams") } != null

    private fun get(u: String): String? = NetRoute.httpGet(null, u, 2000, 3000)
}
