/*
 * Wraps the start action as a no-argument function value. The strings, Compose states, scope and
 * context are captured at construction and handed unchanged to onStartClick on every call.
 */
package vn.bririnix.referee.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import vn.bririnix.referee.ui.i18n.S

class LiveStreamActionHandler(
    private val strings: S,
    private val base: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val clubAuto: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val pending: MutableState<NetFacing?>,
    private val selected: MutableState<NetFacing>,
    private val confirm: MutableState<NetFacing?>,
) : () -> Unit {
    /**
     * Passes the MutableState objects themselves, so the callee sees their current values.
     */
    override fun invoke() {
        onStartClick(strings, base, busy, scope, clubAuto, error, context, pending, selected, confirm)
    }
}
