/*
 * Stores one saved clip's details; every field except id and sessionId has a default.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

/** Metadata of one saved clip. */
@JsonClass(generateAdapter = true)
data class SavedClip(
    val id: String,
    val sessionId: String,
    val matchId: String = "",
    val title: String = "",
    val fromMs: Long = 0,
    val toMs: Long = 0,
    val createdMs: Long = 0,
    val file: String = "",
    val bytes: Long = 0,
    val pinned: Boolean = false,
    val downloads: Int = 0,
) {
    /**
     * Truncates toward zero and floors at 0: fromMs 1500 and toMs 4200 give 2, and reversed bounds
     * give 0.
     */
    val durSec: Int get() = ((toMs - fromMs) / 1000).toInt().coerceAtLeast(0)
}
