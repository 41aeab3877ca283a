/*
 * Reads the friendly-match form state, turns it into the arguments of one repository call, and
 * writes the outcome back into shared Compose state. On success it saves the club settings, sets
 * up the multi-player referee page when the match needs one, and opens the result dialog. On
 * failure it only exposes the error. friendlyCreating is cleared as soon as the call returns,
 * whatever the result.
 */
package vn.bririnix.referee

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.Prefs

internal suspend fun createFriendlyMatch(
    repository: RefereeRepository,
    nameOrDefault: (String, Int) -> String,
    clubTarget2: String,
    isDoubles: Boolean,
    isMulti: Boolean,
    ctx: Context,
    clubCode: MutableState<String>,
    clubPin: MutableState<String>,
    clubP1: MutableState<String>,
    clubP2: MutableState<String>,
    clubTarget: MutableState<String>,
    clubSc: MutableState<Int>,
    clubDiscipline: MutableState<String>,
    clubP1b: MutableState<String>,
    clubP2b: MutableState<String>,
    clubP3: MutableState<String>,
    clubTableMode: MutableState<String>,
    clubP4: MutableState<String>,
    clubP5: MutableState<String>,
    clubP6: MutableState<String>,
    clubInnLimit: MutableState<String>,
    friendlyCreating: MutableState<Boolean>,
    clubOnline: MutableState<Boolean>,
    friendlyMultiRef: MutableState<String?>,
    webPadMatchId: MutableState<String?>,
    webPadTitle: MutableState<String>,
    friendlyDlg: MutableState<Triple<String, String, String>?>,
    startError: MutableState<String?>,
) {
    val code = clubCode.value.trim()
    val pin = clubPin.value
    val p1Name = nameOrDefault(clubP1.value, 1)
    val p2Name = nameOrDefault(clubP2.value, 2)
    // Empty or non-numeric target text falls back to 0, and target2 below does the same.
    val target = clubTarget.value.toIntOrNull() ?: 0
    val sc = clubSc.value
    val discipline = clubDiscipline.value
    val target2 = clubTarget2.toIntOrNull() ?: 0
    val p1b = if (isDoubles) clubP1b.value.trim() else null
    val p2b = if (isDoubles) clubP2b.value.trim() else null
    val p3 = if (isMulti) nameOrDefault(clubP3.value, 3) else null
    val tableMode = clubTableMode.value
    // The extra seats follow the table mode: m4 adds player 4, m5 adds players 4 and 5, and m6
    // adds players 4 to 6. Any other mode sends null for all three.
    val p4 = if (tableMode in setOf("m4","m5","m6")) nameOrDefault(clubP4.value, 4) else null
    val p5 = if (tableMode in setOf("m5","m6")) nameOrDefault(clubP5.value, 5) else null
    val p6 = if (tableMode == "m6") nameOrDefault(clubP6.value, 6) else null
    // Disciplines whose name starts with pool always send an innings limit of 0; other disciplines
    // parse the field and use 0 for unparsable text.
    val innLimit = if (discipline.startsWith("pool")) 0
                   else clubInnLimit.value.toIntOrNull() ?: 0
    val (resp, err) = repository.createFriendly(
        code, pin, p1Name, p2Name, target, sc, discipline,
        target2, p1b, p2b, p3, p4, p5, p6, innLimit,
    )
    // Cleared before the result is checked, so the busy state ends on both success and failure.
    friendlyCreating.value = false
    val mid = resp?.matchId
    val tid = resp?.tournamentId
    if (mid != null && tid != null) {
        // Non-multi matches are saved as online whatever the toggle says. The raw form values are
        // stored, not the defaulted names.
        Prefs.saveClubOnline(ctx, clubOnline.value || !isMulti, clubCode.value.trim(), clubPin.value, tid)
        Prefs.saveClub(
            ctx, clubP1.value, clubP2.value, clubTarget.value.toIntOrNull() ?: 0, clubSc.value,
            clubTarget2.toIntOrNull() ?: 0, clubDiscipline.value,
        )
        // Any trailing slash is removed, so appending paths that begin with a slash gives a single
        // separator.
        val webBase = "https://club-scores.example/".trimEnd('/')
        if (isMulti) {
            // Prefers the referee path from the response and otherwise builds one from the match
            // and tournament ids.
            friendlyMultiRef.value = webBase + (resp?.urls?.get("referee")
                ?: "/referee/matches/$mid?tournament=$tid")
            webPadMatchId.value = mid
            // Blank names are dropped, so A, blank, B gives A · B.
            webPadTitle.value = listOf(
                clubP1.value, clubP2.value, clubP3.value,
                clubP4.value, clubP5.value, clubP6.value,
            ).filter { it.isNotBlank() }.joinToString(" · ")
            Prefs.saveWebPad(ctx, friendlyMultiRef.value ?: "", mid, webPadTitle.value)
        } else {
            friendlyMultiRef.value = null
        }
        // The dialog receives the match id, the tournament id and the scoreboard URL.
        friendlyDlg.value = Triple(mid, tid, "$webBase/scoreboard/$mid")
    } else {
        startError.value = err
    }
}
