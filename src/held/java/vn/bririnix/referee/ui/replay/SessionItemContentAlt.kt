/*
 * Renders one SessionCard per lazy-list index by looking up that session and passing it two
 * callbacks that share the open, jumpTo and sessions state held by this class.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import vn.bririnix.referee.data.local.RecSession

/** Item content — SessionCard composable. */
internal class SessionItemContentAlt(
    private val items: List<RecSession>,
    private val ctx: Context,
    private val open: MutableState<Long>,
    private val jumpTo: MutableLongState,
    private val sessions: MutableState<List<RecSession>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, idx: Int) {
        // The index must lie within items, or this lookup throws.
        val session = items[idx]
        // The open callback is rebuilt only when the session changes, and the dismiss callback
        // only when ctx changes.
        SessionCard(
            session,
            remember(session) { AltSessionOpenCallback(session, open, jumpTo) },
            remember(ctx) { AltSessionDismissCallback(ctx, sessions) },
        )
    }
}
