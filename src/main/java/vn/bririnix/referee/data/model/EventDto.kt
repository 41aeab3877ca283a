package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Một sự kiện. `data` là map JSON tự do theo `eventType`. */
@JsonClass(generateAdapter = true)
data class EventDto(
  val id: String,
  @Json(name = "event_type") val eventType: String,
  val data: Map<String, Any?> = emptyMap(),
  @Json(name = "created_at") val createdAt: String? = null,
)
