/*
 * TournamentItem must have id and name, and each of its other four fields falls back to null.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TournamentItem(
    val id: String,
    val name: String,
    val status: String? = null,
    @Json(name = "start_date") val startDate: String? = null,
    val club: String? = null,
    val sport: String? = null
)
