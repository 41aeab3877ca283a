package vn.bririnix.referee.ui.setup

/** Một host go2rtc: [ip] và danh sách [streams] (tên luồng). */
internal data class Go2rtcHost(val ip: String, val streams: List<String>)
