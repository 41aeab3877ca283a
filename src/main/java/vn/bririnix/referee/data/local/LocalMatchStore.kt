/*
 * Keeps one in-progress match snapshot as a JSON string under a single SharedPreferences key so
 * that it can be restored later. save writes every Snap field, load parses it back with a default
 * for each key, and clear deletes it. load returns null when the snapshot is missing, unparseable,
 * has no positive save time, or is older than twelve hours. The caller sets savedAtMs, because the
 * store never stamps the time itself.
 */
package vn.bririnix.referee.data.local

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Lưu/đọc THẲNG trận đang chấm vào local. Một snapshot duy nhất, ghi đè mỗi lần lưu.
 * Hết hạn sau [MAX_AGE_MS] (12h).
 */
object LocalMatchStore {

    /**
     * The whole snapshot lives in this one key, so each save replaces the previous match entirely.
     */
    private const val KEY = "local_match"

    /** Ghi đè snapshot hiện có bằng [s]. */
    fun save(ctx: Context, s: Snap) {
        // Every field is written, but load reads each key with a fallback, so JSON that lacks the
        // later keys still parses.
        val o = JSONObject()
            .put("p1", s.p1).put("p2", s.p2)
            .put("pts1", s.pts1).put("pts2", s.pts2).put("turns1", s.turns1).put("turns2", s.turns2)
            .put("hr1", s.hr1).put("hr2", s.hr2).put("innings", s.innings)
            .put("activeSlot", s.activeSlot).put("currentRun", s.currentRun).put("target", s.target).put("target2", s.target2)
            .put("inningsLimit", s.inningsLimit).put("isRack", s.isRack).put("discipline", s.discipline)
            .put("rackHasBalls", s.rackHasBalls)
            .put("shotClock", s.shotClock).put("elapsedSec", s.elapsedSec).put("ballSwap", s.ballSwap)
            .put("savedAtMs", s.savedAtMs)
            // Optional: phòng snapshot cũ thiếu key.
            .put("xinGioMax", s.xinGioMax).put("xinGio1", s.xinGio1).put("xinGio2", s.xinGio2)
            .put("rackNo", s.rackNo).put("rackPotted", s.rackPotted).put("rackGroups", s.rackGroups)
            .put("rackFoul1", s.rackFoul1).put("rackFoul2", s.rackFoul2).put("rackChoXep", s.rackChoXep)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after a save sees the new snapshot.
        prefs(ctx).edit().putString(KEY, o.toString()).apply()
    }

    /** Snapshot còn hạn, hoặc null nếu không có / hết hạn / hỏng. */
    fun load(ctx: Context): Snap? = runCatching {
        val raw = prefs(ctx).getString(KEY, "") ?: ""
        if (raw.isBlank()) return null
        val o = JSONObject(raw)
        val at = o.optLong("savedAtMs", 0L)
        // A missing savedAtMs reads as 0 and is rejected. For example, a snapshot saved at
        // 1,000,000 and loaded at 44,200,001 is 43,200,001 ms old, which exceeds the limit, so it
        // is discarded.
        if (at <= 0 || System.currentTimeMillis() - at > MAX_AGE_MS) return null
        // Absent keys fall back to 0, false or "", except p1 "A", p2 "B", activeSlot 1, rackNo 1
        // and rackHasBalls true.
        Snap(
            p1 = o.optString("p1", "A"), p2 = o.optString("p2", "B"),
            pts1 = o.optInt("pts1"), pts2 = o.optInt("pts2"),
            turns1 = o.optInt("turns1"), turns2 = o.optInt("turns2"),
            hr1 = o.optInt("hr1"), hr2 = o.optInt("hr2"), innings = o.optInt("innings"),
            activeSlot = o.optInt("activeSlot", 1), currentRun = o.optInt("currentRun"),
            target = o.optInt("target"), target2 = o.optInt("target2"),
            inningsLimit = o.optInt("inningsLimit"),
            isRack = o.optBoolean("isRack"), discipline = o.optString("discipline", ""),
            rackHasBalls = o.optBoolean("rackHasBalls", true),
            shotClock = o.optInt("shotClock"), elapsedSec = o.optInt("elapsedSec"),
            ballSwap = o.optBoolean("ballSwap"), savedAtMs = at,
            xinGioMax = o.optInt("xinGioMax"), xinGio1 = o.optInt("xinGio1"), xinGio2 = o.optInt("xinGio2"),
            rackNo = o.optInt("rackNo", 1), rackPotted = o.optString("rackPotted", ""),
            rackGroups = o.optString("rackGroups", ""),
            rackFoul1 = o.optInt("rackFoul1"), rackFoul2 = o.optInt("rackFoul2"),
            rackChoXep = o.optBoolean("rackChoXep"),
        )
    }.getOrNull()

    /**
     * Only the snapshot key is removed, and other entries in the same preferences file stay.
     */
    fun clear(ctx: Context) { prefs(ctx).edit().remove(KEY).apply() }

    /**
     * The application context is used, so every Context that callers pass resolves to the same
     * preferences file.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences("referee_prefs", Context.MODE_PRIVATE)

    /**
     * The defaults on the trailing fields match the fallbacks in load. A Snap built with savedAtMs
     * of 0 or less can be saved but will never load.
     */
    data class Snap(
        val p1: String, val p2: String,
        val pts1: Int, val pts2: Int, val turns1: Int, val turns2: Int,
        val hr1: Int, val hr2: Int, val innings: Int,
        val activeSlot: Int, val currentRun: Int, val target: Int, val target2: Int,
        val inningsLimit: Int, val isRack: Boolean, val discipline: String,
        val rackHasBalls: Boolean,
        val shotClock: Int, val elapsedSec: Int, val ballSwap: Boolean,
        val savedAtMs: Long,
        val xinGioMax: Int = 0, val xinGio1: Int = 0, val xinGio2: Int = 0,
        val rackNo: Int = 1, val rackPotted: String = "", val rackGroups: String = "",
        val rackFoul1: Int = 0, val rackFoul2: Int = 0, val rackChoXep: Boolean = false,
    ) {
        // For example, p1 "A", pts1 12, pts2 7 and p2 "B" give "A 12 - 7 B".
        val label: String get() = "$p1 $pts1 - $pts2 $p2"
    }

    /**
     * 12 × 3,600,000 gives 43,200,000 ms.
     */
    private const val MAX_AGE_MS = 12 * 3600_000L
}
