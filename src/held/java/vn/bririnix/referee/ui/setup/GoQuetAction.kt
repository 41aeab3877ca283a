/*
 * Captures a coroutine scope, a context and seven state holders so that goQuet can be passed
 * around and run later as a zero-argument function value.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Giữ các giá trị đã bắt để gọi goQuet khi được kích hoạt. */
class GoQuetAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
) : () -> Any? {
    /**
     * The holders are stored by reference, so goQuet reads whatever they contain at the moment of
     * invocation; argument order must match its parameters.
     */
    override fun invoke(): Any? = goQuet(
        scope, context, firstState, secondState, thirdState, fourthState, fifthState, sixthState,
        seventhState
    )
}
