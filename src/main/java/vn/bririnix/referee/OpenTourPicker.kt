/*
 * Loads public tournaments into the picker list, raising the loading flag for the duration.
 */
package vn.bririnix.referee

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.model.TournamentItem

// Mở modal chọn giải — tải danh sách giải công khai.
internal suspend fun openTourPicker(
    tourLoading: MutableState<Boolean>,
    repo: RefereeRepository,
    tourList: MutableState<List<TournamentItem>>,
) {
    tourLoading.value = true
    // Any failure yields an empty list rather than an error message.
    val list = runCatching { repo.listPublicTournaments() }.getOrElse { emptyList() }
    tourList.value = list
    tourLoading.value = false
}
