package vn.bririnix.referee.data.model

import com.squareup.moshi.Json

/** Đội hình tra theo mã CLB/sự kiện + khoá; tên hiệu (nicknames) ưu tiên hơn tên thật. */
data class RosterLookupResponse(
    val teams: RosterTeams? = null,
    val config: RosterConfig? = null,
    @Json(name = "club_line") val clubLine: String? = null,
    val tag: String? = null,
)

/**
 * Every field defaults to null, so a response missing any key still parses. Callers must treat
 * null as absent.
 */
data class RosterTeams(val a: RosterSide? = null, val b: RosterSide? = null)

/**
 * The two lists are not required to have equal length.
 */
data class RosterSide(val players: List<String>? = null, val nicknames: List<String>? = null)

/** a = điểm mục tiêu, b = giới hạn lượt cơ, setsTo = đồng hồ lượt cơ (giây), rule = thể loại. */
data class RosterConfig(
    val a: Int? = null,
    val b: Int? = null,
    @Json(name = "sets_to") val setsTo: Int? = null,
    val rule: String? = null,
)
