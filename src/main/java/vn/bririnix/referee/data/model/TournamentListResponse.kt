/*
 * A missing tournaments key gives an empty list.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TournamentListResponse(
    val tournaments: List<TournamentItem> = emptyList()
)
