/*
 * Captures an Int, a RecSession, a CameraPipState, a ScorepadViewModel and seven Compose state
 * holders, and acts as a one-argument function over a Long. Invoke passes the eleven fields in
 * order, plus the argument, to scorepadLambdaKBhgBojGdBDqSX8Y55TytQzw4Kk. The state holders are
 * held by reference and not copied, so the callee works on the same state objects the creator
 * supplied.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.ui.camera.CameraPipState

class ScorepadScreenKtExternalSyntheticLambda41(
    @JvmField val `f$0`: Int,
    @JvmField val `f$1`: RecSession,
    @JvmField val `f$2`: State<*>,
    @JvmField val `f$3`: MutableIntState,
    @JvmField val `f$4`: CameraPipState,
    @JvmField val `f$5`: ScorepadViewModel,
    @JvmField val `f$6`: MutableFloatState,
    @JvmField val `f$7`: MutableLongState,
    @JvmField val `f$8`: MutableLongState,
    @JvmField val `f$9`: MutableState<*>,
    @JvmField val `f$10`: MutableState<*>,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // A null or non-Long argument makes the cast throw before the callee runs.
        return scorepadLambdaKBhgBojGdBDqSX8Y55TytQzw4Kk(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, o as Long)
    }
}
