package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Đủ field để hiển thị danh sách trận. */
@JsonClass(generateAdapter = true)
data class MatchListItem(
    val id: String,
    @Json(name = "match_number") val matchNumber: Int? = null,
    @Json(name = "round_name") val roundName: String? = null,
    @Json(name = "court_or_field") val court: String? = null,
    @Json(name = "score_summary") val scoreSummary: String? = null,
    val status: String? = null,
    @Json(name = "scheduled_start") val scheduledStart: String? = null,
    @Json(name = "comp_match_participants")
    val participants: List<MatchListParticipant> = emptyList(),
) {
    /** Tên VĐV ở slot đã cho, hoặc chữ mặc định nếu chưa có. */
    fun nameOf(slot: Int): String =
        participants.firstOrNull { it.slot == slot }?.athlete?.fullName ?: "Chưa có VĐV"
}
