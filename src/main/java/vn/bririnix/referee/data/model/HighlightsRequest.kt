/*
 * JSON body carrying a required list of HighlightClip entries, plus referee_pin and tournament_id,
 * which default to null when absent.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import vn.bririnix.referee.data.local.HighlightClip

@JsonClass(generateAdapter = true)
data class HighlightsRequest(
  val highlights: List<HighlightClip>,
  @Json(name = "referee_pin") val refereePin: String? = null,
  @Json(name = "tournament_id") val tournamentId: String? = null,
)
