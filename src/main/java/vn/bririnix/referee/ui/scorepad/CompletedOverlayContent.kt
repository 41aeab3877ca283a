/*
 * Shows the finished-match summary. It picks the winner's name from the winner slot and passes the
 * scores and names to CompletedOverlay. It also passes callbacks that only set the caller-owned
 * replay and clips flags. Inside, it lays out a horizontal row of highlight clips spaced 8 dp
 * apart.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import vn.bririnix.referee.data.local.HighlightClip

/** Completed-match summary overlay. */
@Composable
internal fun BoxScope.CompletedOverlayContent(
    onExit: () -> Unit,
    s: State<ScorepadState>,
    showReplayState: MutableState<Boolean>,
    showClipsState: MutableState<Boolean>,
    vm: ScorepadViewModel,
) {
    val st by s
    var showReplay by showReplayState
    var showClips by showClipsState
    // A slot of 1 or 2 selects that player's name; any other slot, such as 0, shows a dash.
    val winnerName = when (st.winnerSlot) {
        1 -> st.p1Name
        2 -> st.p2Name
        else -> "—"
    }
    CompletedOverlay(
        winnerName,
        st.pts1,
        st.pts2,
        st.p1Name,
        st.p2Name,
        st,
        { showReplay = true },
        onExit,
        openClips = { showClips = true },
    ) {
        val list = st.highlights
        val row = ScorepadItemContent(list, showReplayState, vm)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each item's key is its clip id, so every entry in the list must cast to
            // HighlightClip.
            items(list.size, key = ItemKeyAt({ (it as HighlightClip).id }, list), contentType = ItemsContentType(list, NullItemKey)) { row(this, it) }
        }
    }
}
