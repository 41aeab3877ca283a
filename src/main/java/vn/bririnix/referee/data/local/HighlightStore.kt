/*
 * Keeps each match's highlight list as one JSON string in private shared preferences, under the
 * key hl_ plus the match id. save replaces the whole list, and load reads it back.
 */
package vn.bririnix.referee.data.local

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Types
import vn.bririnix.referee.data.api.ApiClient

object HighlightStore {
    private val adapter by lazy {
        ApiClient.moshi.adapter<List<HighlightClip>>(
            Types.newParameterizedType(List::class.java, HighlightClip::class.java))
    }
    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences("referee_highlights", Context.MODE_PRIVATE)

    /**
     * Returns an empty list when nothing is stored, when the text decodes to null, or when
     * decoding throws.
     */
    fun load(ctx: Context, matchId: String): List<HighlightClip> =
        runCatching { sp(ctx).getString("hl_$matchId", null)?.let { adapter.fromJson(it) } }
            .getOrNull() ?: emptyList()

    /**
     * Errors are swallowed. apply() updates the in-memory copy at once and writes to disk later.
     */
    fun save(ctx: Context, matchId: String, list: List<HighlightClip>) {
        runCatching { sp(ctx).edit().putString("hl_$matchId", adapter.toJson(list)).apply() }
    }
}
