/*
 * JSON model of a tournament with a required id and an optional name and sport slug.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TournamentDto(
    val id: String,
    val name: String? = null,
    @Json(name = "sport_slug") val sportSlug: String? = null,
)
