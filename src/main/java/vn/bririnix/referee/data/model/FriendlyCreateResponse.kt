/*
 * Holds the JSON reply with match_id, tournament_id, pin_bootstrap, urls and error, all optional;
 * an absent pin_bootstrap defaults to false and the other absent fields default to null.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FriendlyCreateResponse(
    @Json(name = "match_id") val matchId: String? = null,
    @Json(name = "tournament_id") val tournamentId: String? = null,
    @Json(name = "pin_bootstrap") val pinBootstrap: Boolean? = false,
    val urls: Map<String, String>? = null,
    val error: String? = null,
)
