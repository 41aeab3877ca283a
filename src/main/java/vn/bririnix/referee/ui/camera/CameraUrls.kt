package vn.bririnix.referee.ui.camera

import java.util.Locale

/** URL http trỏ tới trang WebRTC (:1984/, webrtc.html, stream.html, /webrtc). */
fun isWebRtcUrl(url: String): Boolean {
    val u = url.lowercase(java.util.Locale.ROOT)
    return u.startsWith("http") && (u.contains(":1984/") || u.contains("webrtc.html") ||
        u.contains("stream.html") || u.contains("/webrtc"))
}

/** Suy URL RTSP của go2rtc từ URL http(s)://<host>/...?src=<stream>
 *  → rtsp://<host>:8554/<stream>. null nếu không phải URL kiểu đó. */
fun go2rtcRtspFrom(cameraUrl: String): String? {
    val u = cameraUrl.trim()
    if (!u.startsWith("http", true)) return null
    // Takes the raw src value up to the next '&' with no URL decoding.
    val stream = Regex("[?&]src=([^&]+)").find(u)?.groupValues?.get(1) ?: return null
    val host = Regex("^https?://([^:/]+)", RegexOption.IGNORE_CASE).find(u)?.groupValues?.get(1)
        ?: return null
    return "rtsp://$host:8554/$stream"
}
