/*
 * Carries a PIN and the tournament ID to verify it against.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) data class PinVerifyRequest(val pin: String, @Json(name = "tournament_id") val tournamentId: String)
