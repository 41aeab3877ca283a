/*
 * Captures a text, a context, a scope, eight generic state holders and two int state holders, and
 * calls onSelectWithStates with them whenever it is invoked as a zero-argument function.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Giữ các giá trị đã bắt để gọi onSelectWithStates khi được kích hoạt. */
class SelectWithStatesAction(
    private val text: String,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val firstIntState: MutableIntState,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val secondIntState: MutableIntState,
    private val eighthState: MutableState<*>,
) : () -> Any? {
    /**
     * This order puts two generic holders before the context and scope, unlike onSelect's; because
     * all generic holders share MutableState<*>, a misordered pair would still compile.
     */
    override fun invoke(): Any? = onSelectWithStates(
        text, firstState, secondState, context, scope, thirdState, fourthState, fifthState,
        firstIntState, sixthState, seventhState, secondIntState, eighthState
    )
}
