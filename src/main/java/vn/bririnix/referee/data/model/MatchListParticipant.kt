/*
 * Holds one participant of a match-list entry; every field may be absent and defaults to null.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchListParticipant(
  val slot: Int? = null,
  val score: Map<String, Any?>? = null,
  @Json(name = "comp_athletes")
  val athlete: AthleteNameDto? = null,
)
