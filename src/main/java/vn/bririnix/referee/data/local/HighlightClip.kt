package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

/**
 * One auto/manual-captured "key moment" of a live match: which second it happened,
 * how much recording before/after to keep, what triggered it, and the score at that
 * time so the list is meaningful offline.
 *
 * Stored (tiny, no media bytes) per-match in [HighlightStore].
 */
@JsonClass(generateAdapter = true)
data class HighlightClip(
    val id: String,
    val matchId: String,
    /** The second of the "moment" anchor. */
    val atSec: Int,
    val preSec: Int,
    val postSec: Int,
    /** "high_run" / "match_end" / "comeback" / "manual" / "dispute" */
    val trigger: String,
    val label: String,
    val athleteName: String? = null,
    val p1: Int = 0,
    val p2: Int = 0,
    val innings: Int = 0,
    val createdAtMs: Long = 0L,
)
