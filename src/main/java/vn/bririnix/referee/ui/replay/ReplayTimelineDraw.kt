/*
 * Captures the timeline's total length, position state, hint state and session. When invoked, it
 * forwards them with the given DrawScope to drawReplayTimeline.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.DrawScope
import vn.bririnix.referee.data.local.RecSession

class ReplayTimelineDraw(
    private val total: Long,
    private val pos: MutableLongState,
    private val hint: MutableState<String>,
    private val session: RecSession,
) : Function1<Any?, Any?> {
    /**
     * An argument that is not a DrawScope throws ClassCastException.
     */
    override fun invoke(scope: Any?): Any? = drawReplayTimeline(
        total, pos, hint, session, scope as DrawScope
    )
}
