package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One participant slot. `score` and `match_stats` are open-ended numeric maps read by key.
 */
@JsonClass(generateAdapter = true)
data class ParticipantDto(
    val id: String,
    val slot: Int,
    @Json(name = "athlete_id") val athleteId: String? = null,
    @Json(name = "athlete_name") val athleteName: String? = null,
    val score: Map<String, @JvmSuppressWildcards Double> = emptyMap(),
    @Json(name = "match_stats") val matchStats: Map<String, @JvmSuppressWildcards Double> = emptyMap(),
    val result: String? = null
) {
    /**
     * Score values arrive as doubles; toInt truncates toward zero, so 12.9 gives 12 and a missing
     * key gives 0.
     */
    fun points(): Int = (score["points"] ?: 0.0).toInt()
    fun innings(): Int = (score["innings"] ?: 0.0).toInt()

    /** Turns attempted; falls back to `innings` when the `turns` key is absent or not positive. */
    fun turns(): Int {
        val t = (score["turns"] ?: 0.0).toInt()
        // A turns value of 0 or negative, or one below 1.0 that truncates to 0, falls through to
        // innings.
        return if (t > 0) t else innings()
    }

    fun highRun(): Int = (score["high_run"] ?: 0.0).toInt()

    /** Second-highest run. 0 if absent. */
    fun highRun2(): Int = (score["high_run_2"] ?: 0.0).toInt()
    fun run(): Int = (score["run"] ?: 0.0).toInt()
    /**
     * Read from matchStats, not score, so the key has to be looked up in the match_stats object.
     */
    fun extensionsUsed(): Int = (matchStats["time_extensions_used"] ?: 0.0).toInt()
}
