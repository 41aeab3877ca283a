/*
 * File name with start time, duration and byte count, JSON-serialisable.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecSegment(
    val file: String,
    val startMs: Long,
    val durMs: Long,
    val bytes: Long,
)
