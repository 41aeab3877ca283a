/*
 * Holds a text, a context, a scope, eight generic state holders and two int state holders, and
 * calls onSelect with them whenever it is invoked as a zero-argument function.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Giữ các giá trị đã bắt để gọi onSelect khi được kích hoạt. */
class SelectAction(
    private val text: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val firstIntState: MutableIntState,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val secondIntState: MutableIntState,
    private val seventhState: MutableState<*>,
    private val eighthState: MutableState<*>,
) : () -> Any? {
    /**
     * Arguments are forwarded by position; every generic holder has the type MutableState<*>, so
     * swapping two of them still compiles but hands onSelect the wrong state.
     */
    override fun invoke(): Any? = onSelect(
        text, context, scope, firstState, secondState, thirdState, firstIntState, fourthState,
        fifthState, sixthState, secondIntState, seventhState, eighthState
    )
}
