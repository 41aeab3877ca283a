package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import vn.bririnix.referee.data.local.RecSession

/**
 * Item content for the ReplayScreen session lists.
 *
 * Renders a [SessionCard] for the item at the given index; the open
 * callback is remembered per session, the dismiss callback per [ctx].
 */
internal class SessionItemContent(
    private val items: List<RecSession>,
    private val ctx: Context,
    private val open: MutableState<RecSession?>,
    private val jumpTo: MutableLongState,
    private val sessions: MutableState<List<RecSession>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // The index comes from the lazy list, so it is within the bounds of the items list that
        // this object holds; an index past its end throws.
        val session = items[idx]
        // Keying on the session keeps one open callback per session across recompositions, so it
        // is rebuilt only when the item's session changes.
        SessionCard(
            session,
            remember(session) { OpenSessionAction(session, open, jumpTo) },
            remember(ctx) { RefreshSessionsAction(ctx, sessions) },
        )
    }
}
