package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

/**
 * Timed marker with a [type], a [label] and optional [notes].
 */
@JsonClass(generateAdapter = true)
data class RecMarker(
    val atMs: Long,
    val type: String,
    val label: String,
    val notes: String? = null,
)
