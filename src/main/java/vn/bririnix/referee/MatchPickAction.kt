/*
 * Holds one picked list item; when invoked, it selects that item's id, clears any earlier start
 * error and stores the item in roleFor.
 */
package vn.bririnix.referee

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.model.MatchListItem

/** Extracted invoke() closure for the match picker action. */
internal class MatchPickAction(
    private val item: MatchListItem,
    private val matchId: MutableState<String>,
    private val startError: MutableState<String?>,
    private val roleFor: MutableState<MatchListItem?>,
) : () -> Unit {
    override fun invoke() {
        matchId.value = item.id
        // Stops a message from an earlier attempt from staying visible.
        startError.value = null
        roleFor.value = item
    }
}
