package vn.bririnix.referee.data.local

import android.content.Context
import org.json.JSONObject

/**
 * Bo nho DEM diem o MAY: luu tam diem tung slot cua 1 tran vao SharedPreferences,
 * het han sau TTL_MS.
 */
object LocalScoreStore {
    private const val FILE = "gikidi_local_score"
    /** Qua 6 gio ke tu lan ghi thi ban luu khong con dung. */
    const val TTL_MS = 6 * 60 * 60 * 1000L

    /** Diem da luu cua 1 slot. */
    data class Saved(val value: Int, val ts: Long, val downValue: Int?, val downSeen: Int)

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    private fun key(matchId: String) = "score.$matchId"

    /** Diem con trong TTL theo slot, hoac null (khong co, het han, rong hoac loi doc). */
    fun load(ctx: Context, matchId: String, now: Long = System.currentTimeMillis()): Map<Int, Saved>? {
        if (matchId.isBlank()) return null
        val raw = prefs(ctx).getString(key(matchId), null) ?: return null
        return try {
            val o = JSONObject(raw)
            // Expiry is measured from the last save ("at"), not from each slot's own ts, so one
            // save refreshes every slot; exactly TTL_MS old still loads.
            if (now - o.getLong("at") > TTL_MS) return null
            val slots = o.getJSONObject("slots")
            val out = HashMap<Int, Saved>()
            for (k in slots.keys()) {
                val s = slots.getJSONObject(k)
                // Slot keys are stored as strings; a non-numeric key throws here and the whole
                // load returns null rather than a partial map.
                out[k.toInt()] = Saved(
                    s.getInt("value"), s.getLong("ts"),
                    if (s.isNull("downValue")) null else s.getInt("downValue"),
                    s.optInt("downSeen", 0)
                )
            }
            // An empty slots object is treated the same as nothing saved, so callers only ever see
            // null or a non-empty map.
            out.ifEmpty { null }
        } catch (_: Throwable) { null }
    }

    /** Ghi de ca bo diem cua tran; bo rong thi xoa ban luu. */
    fun save(ctx: Context, matchId: String, slots: Map<Int, Saved>, now: Long = System.currentTimeMillis()) {
        if (matchId.isBlank()) return
        // Saving an empty map deletes the entry, so load never meets a stored empty set from this
        // path.
        if (slots.isEmpty()) { clear(ctx, matchId); return }
        try {
            val slotsJson = JSONObject()
            for ((slot, s) in slots) {
                slotsJson.put(slot.toString(), JSONObject()
                    .put("value", s.value).put("ts", s.ts)
                    .put("downValue", s.downValue ?: JSONObject.NULL)
                    .put("downSeen", s.downSeen))
            }
            // The whole match is one JSON string under one key, so each save replaces every slot;
            // apply() writes asynchronously and failures are swallowed.
            prefs(ctx).edit().putString(key(matchId),
                JSONObject().put("at", now).put("slots", slotsJson).toString()).apply()
        } catch (_: Throwable) {}
    }

    /** Xoa diem da luu cua tran. */
    fun clear(ctx: Context, matchId: String) {
        if (matchId.isBlank()) return
        try { prefs(ctx).edit().remove(key(matchId)).apply() } catch (_: Throwable) {}
    }
}
