/*
 * Maps each trigger name to its window lengths and display settings. Unknown names resolve to the
 * manual entry.
 */
package vn.bririnix.referee.data.local

object HighlightTriggers {
    data class Cfg(val pre: Int, val post: Int, val icon: String, val color: Long, val label: String)
    /**
     * Keys match the trigger values listed on HighlightClip.trigger.
     */
    val map: Map<String, Cfg> = mapOf(
        "high_run" to Cfg(15, 5, "🔥", 0xFFEF4444, "Series"),
        "match_end" to Cfg(30, 10, "🏆", 0xFFF59E0B, "Kết thúc"),
        "comeback" to Cfg(20, 5, "💪", 0xFF10B981, "Comeback"),
        "manual" to Cfg(10, 5, "⭐", 0xFF3B82F6, "Thủ công"),
        "dispute" to Cfg(15, 5, "⚑", 0xFFE11D48, "Tranh chấp"),
    )
    // Unknown triggers fall back to the "manual" settings.
    fun cfg(trigger: String) = map[trigger] ?: map.getValue("manual")
}
