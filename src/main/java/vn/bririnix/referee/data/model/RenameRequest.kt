package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request to rename the participant in the given slot.
 */
@JsonClass(generateAdapter = true) data class RenameRequest(
    val slot: Int,
    val name: String,
    @Json(name = "referee_pin") val refereePin: String? = null,
    @Json(name = "tournament_id") val tournamentId: String? = null,
)
