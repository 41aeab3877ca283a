package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

/** Một buổi quay — gom nhiều segment. */
@JsonClass(generateAdapter = true)
data class RecSession(
    val id: String,
    val matchId: String,
    val title: String = "",
    val p1: String = "",
    val p2: String = "",
    val startedMs: Long = 0,
    val endedMs: Long = 0,
    val segments: List<RecSegment> = emptyList(),
    val markers: List<RecMarker> = emptyList(),
    val clips: List<RecClip> = emptyList(),
    val pinned: Boolean = false,
) {
    /**
     * Sums every segment, so any gaps between segments are not counted in the duration.
     */
    val durMs: Long get() = segments.sumOf { it.durMs }
    val bytes: Long get() = segments.sumOf { it.bytes }

    /**
     * Assumes segments are ordered by startMs. With no segments this is 0, which is why the range
     * filters return early instead of using it.
     */
    val firstMs: Long get() = segments.firstOrNull()?.startMs ?: 0
    /**
     * End of the last segment in the list (its start plus its duration), not the largest end among
     * all segments.
     */
    val lastMs: Long get() = segments.lastOrNull()?.let { it.startMs + it.durMs } ?: 0

    /** Clip còn giao với dải buổi, xếp theo fromMs. */
    fun clipsInRange(): List<RecClip> {
        if (segments.isEmpty()) return emptyList()
        // Inclusive overlap test: a clip that only touches the first start or the last end is
        // kept.
        return clips.filter { it.toMs >= firstMs && it.fromMs <= lastMs }
            .sortedBy { it.fromMs }
    }

    /** Marker còn trong dải buổi. */
    fun markersInRange(): List<RecMarker> {
        if (segments.isEmpty()) return emptyList()
        // Inclusive at both ends. Markers that fall inside a gap between segments are still kept.
        return markers.filter { it.atMs in firstMs..lastMs }
    }

    /** Quy wall-clock → vị trí trên timeline liên tục; -1 nếu không có segment. */
    fun timelineMsOf(atMs: Long): Long {
        var acc = 0L
        for (s in segments) {
            if (atMs < s.startMs) return acc
            if (atMs < s.startMs + s.durMs) return acc + (atMs - s.startMs)
            acc += s.durMs
        }
        // Past the last segment the result is clamped to the total timeline length.
        return if (segments.isEmpty()) -1 else acc
    }
}
