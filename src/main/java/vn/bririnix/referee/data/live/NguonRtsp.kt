package vn.bririnix.referee.data.live

import vn.bririnix.referee.ui.camera.go2rtcRtspFrom

// URL rtsp:// dùng thẳng (null nếu chỉ có tiền tố); còn lại suy ra RTSP qua go2rtc.
fun nguonRtsp(cameraUrl: String): String? {
    val c = cameraUrl.trim()
    if (c.startsWith("rtsp://", ignoreCase = true)) return c.takeIf { it.length > "rtsp://".length }
    // Any other URL, including an empty one after trimming, is handed to go2rtcRtspFrom, which
    // decides whether an RTSP source can be derived.
    return go2rtcRtspFrom(c)
}
