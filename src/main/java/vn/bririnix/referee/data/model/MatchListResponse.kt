/*
 * Wraps the list of matches; a missing list becomes empty.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchListResponse(
  val matches: List<MatchListItem> = emptyList(),
)
