/*
 * Captures a ScorepadViewModel, a CoroutineScope, an Android Context and five Compose state
 * holders. This lets a call with no arguments run scorepadLambdaY9k_bcMt1aC7VsBr9wDRzNLlrbM with
 * all eight in field order and return its result. No casts are made, because every value comes
 * from the fields.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class ScorepadScreenKtExternalSyntheticLambda49(
    @JvmField val `f$0`: ScorepadViewModel,
    @JvmField val `f$1`: CoroutineScope,
    @JvmField val `f$2`: State<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: Context,
    @JvmField val `f$5`: MutableIntState,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$7`: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return scorepadLambdaY9k_bcMt1aC7VsBr9wDRzNLlrbM(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`)
    }
}
