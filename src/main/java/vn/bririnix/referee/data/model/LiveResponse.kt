/*
 * Holds a live match response: the match is required, the participant, event and scoring config
 * collections default to empty, and sport and tournament default to null.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveResponse(
    val match: MatchDto,
    val participants: List<ParticipantDto> = emptyList(),
    val events: List<EventDto> = emptyList(),
    @Json(name = "scoring_config") val scoringConfig: Map<String, Any?> = emptyMap(),
    val sport: SportDto? = null,
    val tournament: TournamentDto? = null,
)
