package vn.bririnix.referee

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.i18n.S

// ---------------------------------------------------------------------------
// Club-match setup. Multi-player modes (m3/m4/m5/m6) take 3-6 names a side.
// The referee either keys a club/event code + access key and lets auto-fill
// look the roster up, or types every name.
// ---------------------------------------------------------------------------

private val MULTI_MODES = setOf("m3", "m4", "m5", "m6")

private fun camSaveClick(
    context: Context,
    scope: CoroutineScope,
    camMode: MutableState<String>,
    camHost: MutableState<String>,
    camUser: MutableState<String>,
    camPass: MutableState<String>,
    camStream: MutableState<String>,
    camChannel: MutableState<String>,
    camSub: MutableState<Boolean>,
    url: MutableState<String>
) {
    val url2 = buildCamUrl(
        camMode.value, camHost.value, camUser.value, camPass.value,
        camStream.value, camChannel.value, camSub.value
    )
    // A blank built URL means nothing is shown or saved.
    if (url2.isNotBlank()) {
        url.value = url2
        // A blank channel is saved as "1", and that same value builds the NVR key below.
        val chanSave = camChannel.value.trim().ifBlank { "1" }
        Prefs.saveCamSource(
            context, camMode.value, camHost.value.trim(), camUser.value.trim(),
            camPass.value, camStream.value.trim(), chanSave, camSub.value, url2
        )
        if (camMode.value == "nvr") {
            val key = "nvr_ch$chanSave"
            // For NVR the URL built above is shown at once, then replaced by the fetched URL; if
            // the fetch gives null, the URL is rebuilt using the key "nvr_chN" as the stream.
            scope.launch {
                val got = fetchDvrUrl(context, key)
                if (got != null) {
                    url.value = got
                } else {
                    url.value = buildCamUrl(
                        "nvr", camHost.value, camUser.value, camPass.value,
                        key, camChannel.value, camSub.value
                    )
                }
            }
        }
    }
}

/**
 * Camera URL edited by hand: keep it as typed, and save it once it looks like a full URL.
 */
private fun camUrlChanged(context: Context, url: MutableState<String>, v: String) {
    url.value = v
    val u = v.trim()
    // The length and scheme checks keep partial URLs from being saved while the user is still
    // typing.
    if (u.contains("://") && u.length >= 13) Prefs.saveCameraUrl(context, u)
}

private fun setupSubmit(
    s: S,
    myTeamName: String,
    context: Context,
    scope: CoroutineScope,
    onStart: (String, String, Int, Int, Int, String, String, Int) -> Unit,
    mode: MutableState<String>,
    matchMode: MutableState<String>,
    lookupCode: MutableState<String>,
    lookupKey: MutableState<String>,
    mateName: MutableState<String?>,
    pairName1: MutableState<String>,
    pairName2: MutableState<String>,
    autoFill: MutableState<Boolean>,
    teamA: MutableState<String>,
    teamB: MutableState<String>,
    teamC: MutableState<String>,
    teamD: MutableState<String>,
    teamE: MutableState<String>,
    teamF: MutableState<String>,
    startScore: MutableState<String>,
    sets: MutableState<Int>,
    rule: MutableState<String>,
    clubLabel: MutableState<String>,
    clubGroups: MutableState<Pair<List<String>, List<Int>>?>,
    busy: MutableState<Boolean>,
    clubRepo: RefereeRepository,
    extra: MutableState<String>,
    errMsg: MutableState<String>,
    lookupLabel: MutableState<String>,
    rosterA: MutableState<List<String>>,
    rosterB: MutableState<List<String>>,
    matchList: MutableState<List<MatchListItem>>,
    matchId: MutableState<String>,
    setMatch: MutableState<MatchListItem?>
) {
    if (mode.value != "club") {
        // Tournament / private: pick the listed match by id, or a bare item with that id.
        mateName.value = null
        // The id is trimmed before matching; with no listed match, a bare item carrying only that
        // id is used.
        val picked = matchList.value.find { it.id == matchId.value.trim() }
            ?: MatchListItem(id = matchId.value.trim())
        setMatch.value = picked
    } else {
        val multi = matchMode.value in MULTI_MODES
        val isDoubles = matchMode.value == "doubles"
        val useLookup = lookupCode.value.isNotBlank() && lookupKey.value.length >= 4
        mateName.value = null
        val nameDoubles = if (isDoubles) {
            if (pairName1.value.isBlank() || pairName2.value.isBlank()) s.mate1 else null
        } else null
        val nameOrDefault: (String, Int) -> String = { v, n ->
            v.trim().ifBlank { I18n.s.playerNoFmt.format(n) }
        }

        when {
            // In doubles, a blank partner name stops setup here; mateName carries the prompt and
            // nothing is started or saved.
            nameDoubles != null -> {
                mateName.value = nameDoubles
            }

            // Typed rosters are used whenever auto-fill is off or the lookup inputs are
            // incomplete, so a multi-player mode never reaches the lookup branch without both a
            // code and a key of at least four characters.
            multi && (!autoFill.value || !useLookup) -> {
                // Local multi-player team — referee types every name.
                val n = when (matchMode.value) {
                    "m3" -> 3; "m4" -> 4; "m5" -> 5; else -> 6
                }
                val allTeam = listOf(
                    teamA.value, teamB.value, teamC.value, teamD.value, teamE.value, teamF.value
                )
                val roster = allTeam.take(n).mapIndexed { i, p ->
                    nameOrDefault(p, i + 1)
                }
                val sA = startScore.value.toIntOrNull() ?: 0
                // sB is parsed from myTeamName, not from a score field; a non-numeric name gives
                // 0, which leaves every entry at sA.
                val sB = myTeamName.toIntOrNull() ?: 0
                Prefs.saveClub(
                    context, teamA.value, teamB.value, sA, sets.value, sB, rule.value, clubLabel.value.trim()
                )
                // The roster is paired with a same-length score list: each entry gets the start
                // score sA, except the second entry, which gets sB when sB is above zero. Example:
                // roster of 4, sA=2, sB=5 gives scores [2, 5, 2, 2].
                clubGroups.value = roster to roster.mapIndexed { i, _ ->
                    if (i == 1 && sB > 0) sB else sA
                }.toList()
            }

            autoFill.value && useLookup -> {
                busy.value = true
                scope.launch {
                    val res = clubRepo.lookupRoster(lookupCode.value.trim(), lookupKey.value.trim())
                    res.onSuccess { data ->
                        val rA = (data.teams?.a?.nicknames ?: data.teams?.a?.players ?: emptyList())
                            .filter { it.isNotBlank() }
                        val rB = (data.teams?.b?.nicknames ?: data.teams?.b?.players ?: emptyList())
                            .filter { it.isNotBlank() }
                        // Outside the multi modes only the first looked-up name per side is kept;
                        // an empty roster becomes a single empty string.
                        val aList = if (multi) rA else listOf(rA.firstOrNull().orEmpty())
                        val bList = if (multi) rB else listOf(rB.firstOrNull().orEmpty())
                        rosterA.value = aList
                        rosterB.value = bList
                        // An empty lookup result keeps whatever team name was already typed.
                        teamA.value = aList.joinToString(", ").ifBlank { teamA.value }
                        teamB.value = bList.joinToString(", ").ifBlank { teamB.value }
                        startScore.value = (data.config?.a ?: 0).toString()
                        // Missing config values fall back to 7 sets and rule "ip9", and the start
                        // score falls back to 0.
                        sets.value = data.config?.setsTo ?: 7
                        rule.value = data.config?.rule ?: "ip9"
                        lookupLabel.value = (data.clubLine ?: data.tag ?: "").toString()
                        extra.value = data.config?.b?.toString() ?: "0"
                        busy.value = false
                    }.onFailure {
                        // busy is cleared on both success and failure so the form is never left
                        // locked after the lookup returns.
                        errMsg.value = I18n.s.errMismatch; busy.value = false
                    }
                }
            }

            else -> {
                val tA = if (isDoubles) "${teamA.value.trim()} & ${pairName1.value.trim()}" else nameOrDefault(
                    teamA.value, 1
                )
                val tB = if (isDoubles) "${teamB.value.trim()} & ${pairName2.value.trim()}" else nameOrDefault(
                    teamB.value, 2
                )
                val sA = startScore.value.toIntOrNull() ?: 0
                val sB = myTeamName.toIntOrNull() ?: 0
                val setsN = sets.value
                // Rules starting with "pool" always start with an extra value of 0, whatever was
                // entered.
                val extraN = if (rule.value.startsWith("pool")) 0 else extra.value.toIntOrNull() ?: 0
                onStart(tA, tB, sA, sB, setsN, clubLabel.value, rule.value, extraN)
            }
        }
    }
}
