/*
 * Holds one match record decoded from JSON: id and status are required, and the other fields
 * default to null or empty maps when their snake_case keys are absent.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchDto(
    val id: String,
    val status: String,
    @Json(name = "score_summary") val scoreSummary: String? = null,
    @Json(name = "winner_id") val winnerId: String? = null,
    @Json(name = "actual_start") val actualStart: String? = null,
    @Json(name = "live_state") val liveState: Map<String, Any?> = emptyMap(),
    val metadata: Map<String, Any?> = emptyMap(),
    @Json(name = "table_camera_rev") val tableCameraRev: String? = null,
)
