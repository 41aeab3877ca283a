package vn.bririnix.referee

import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.ui.i18n.I18n

/** Tên VĐV ở vị trí [slot]; không có hoặc trống → chuỗi "không có VĐV". */
private fun MatchListItem.nameOr(slot: Int): String {
    val n = participants.firstOrNull { it.slot == slot }?.athlete?.fullName ?: return I18n.s.noAthlete
    return if (n.isBlank()) I18n.s.noAthlete else n
}

/** Giữ 0–9, a–f và '-'; bỏ dấu tiếng Việt (đ→d); bỏ mọi ký tự ẩn/khác. */
private fun String.sanitizeHexId(): String {
    // NFD splits accented letters into base plus combining marks, which \p{Mn} then removes, e.g.
    // "ế" becomes "e". "đ" has no decomposition, so it is mapped by hand.
    val stripped = java.text.Normalizer.normalize(this, java.text.Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .replace("đ", "d").replace("Đ", "D").lowercase()
    return stripped.filter { it in "0123456789abcdef-" }
}

/** Rút gọn URL hiển thị: webrtc go2rtc → id luồng; RTSP → tên/IP camera (+kênh NVR). */
private fun prettyCam(url: String): String {
    val u = url.trim()
    return when {
        "webrtc.html" in u || ":1984" in u -> {
            val src = Regex("src=([^&]+)").find(u)?.groupValues?.get(1)
            (src ?: "").ifBlank { "go2rtc" }
        }
        u.startsWith("rtsp://") -> {
            val host = Regex("@([^:/]+)").find(u)?.groupValues?.get(1)
                ?: Regex("rtsp://([^:/@]+)").find(u)?.groupValues?.get(1) ?: u
            val ch = Regex("channel=(\\d+)").find(u)?.groupValues?.get(1)
            if (ch != null) "$host · kênh $ch" else host
        }
        else -> u
    }
}

/** Mã hoá % trước + các ký tự đặc biệt URL khác. */
private fun encCred(s: String): String = s.replace("%", "%25").replace("@", "%40").replace(":", "%3A")
    .replace("/", "%2F").replace("?", "%3F").replace("#", "%23").replace(" ", "%20")

/** Dựng URL camera theo chế độ (mật khẩu thuần → mã hoá ở đây). */
private fun buildCamUrl(
    type: String, ip: String, user: String, pass: String, gid: String, ch: String, sub: Boolean,
): String {
    val h = ip.trim()
    if (h.isBlank()) return ""
    val u = encCred(user.trim())
    // Password is not trimmed, unlike user, so leading or trailing spaces stay part of it; each is
    // encoded as %20.
    val pw = encCred(pass)
    return when (type) {
        "go2rtc" -> if (gid.isBlank()) "" else
            "http://$h:1984/webrtc.html?src=${gid.trim()}&media=video"
        "nvr" -> {
            // An empty channel defaults to 1, matching the fixed channel of the non-NVR branch.
            val c = ch.trim().ifBlank { "1" }
            "rtsp://$u:$pw@$h:554/cam/realmonitor?channel=$c&subtype=${if (sub) 1 else 0}"
        }
        else -> "rtsp://$u:$pw@$h:554/cam/realmonitor?channel=1&subtype=${if (sub) 1 else 0}"
    }
}
