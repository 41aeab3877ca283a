/*
 * Works like OpenSessionAction, but the target state is non-nullable, so this callback can switch
 * to another session but can never clear it.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.RecSession

/** Mở phiên và bỏ vị trí tua đang chờ. */
internal class OpenSessionAction2(
    private val session: RecSession,
    private val openState: MutableState<RecSession>,
    private val jumpToState: MutableLongState,
) : () -> Unit {

    override fun invoke() {
        openState.value = session
        // -1 is the value meaning no jump is pending.
        jumpToState.longValue = -1L
    }
}
