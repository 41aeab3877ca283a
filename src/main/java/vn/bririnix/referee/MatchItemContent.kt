/*
 * Renders the match at an index as a card, flagged active and given a cached pick action.
 */
package vn.bririnix.referee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import vn.bririnix.referee.data.model.MatchListItem

internal class MatchItemContent(
    private val items: List<MatchListItem>,
    private val matchId: MutableState<String>,
    private val startError: MutableState<String?>,
    private val roleFor: MutableState<MatchListItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val m = items[index]
        // Trimming lets " abc " still mark match abc active.
        val active = m.id == matchId.value.trim()
        // Keyed on the item, so the action is rebuilt only when that match changes.
        val action = remember(m) { MatchPickAction(m, matchId, startError, roleFor) }
        MatchCard(m, active, action)
    }
}
