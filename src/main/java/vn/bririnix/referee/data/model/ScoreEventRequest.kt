/*
 * Holds one scoring event for a slot; only slot and eventType lack defaults, and the Json
 * annotations map properties to snake_case keys.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScoreEventRequest(
    val slot: Int,
    @Json(name = "event_type") val eventType: String,
    val points: Int = 0,
    val data: Map<String, Any?> = emptyMap(),
    @Json(name = "live_state") val liveState: Map<String, Any?>? = null,
    @Json(name = "referee_pin") val refereePin: String? = null,
    @Json(name = "tournament_id") val tournamentId: String? = null,
    @Json(name = "winner_slot") val winnerSlot: Int? = null,
)
