/*
 * Fetches matches for a tournament and statuses, setting the loading flag and a localized message.
 */
package vn.bririnix.referee

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.ui.i18n.I18n

// Tải danh sách trận và cập nhật thông báo i18n.
internal suspend fun loadList(
    loadingList: MutableState<Boolean>,
    listMsg: MutableState<String?>,
    repo: RefereeRepository, tid: String, statuses: String,
    matches: MutableState<List<MatchListItem>>,
) {
    // Clears the old message before fetching.
    loadingList.value = true; listMsg.value = null
    // A failure empties the list and shows the failure message; an empty success shows the
    // no-matches message.
    runCatching { repo.listMatches(tid, statuses) }
        .onSuccess { matches.value = it; listMsg.value = if (it.isEmpty()) I18n.s.msgNoMatches else null }
        .onFailure { matches.value = emptyList(); listMsg.value = I18n.s.msgListFail }
    loadingList.value = false
}
