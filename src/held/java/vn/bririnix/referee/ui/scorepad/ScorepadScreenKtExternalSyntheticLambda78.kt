/*
 * Keeps twelve values, among them a Modifier, a ScorepadViewModel and a String, and works as a
 * two-argument function. Each invoke forwards the values in field order, then its arguments cast
 * to Composer and Int, to scorepadLambdaWjtpmDEJL4QhcIbitpPO6CZ9Hv8 and returns the result.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ScorepadScreenKtExternalSyntheticLambda78(
    @JvmField val `f$0`: Int,
    @JvmField val `f$1`: Long,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Modifier,
    @JvmField val `f$5`: ScorepadViewModel,
    @JvmField val `f$6`: Boolean,
    @JvmField val `f$7`: Boolean,
    @JvmField val `f$8`: String,
    @JvmField val `f$9`: Boolean,
    @JvmField val `f$10`: Int,
    @JvmField val `f$11`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return scorepadLambdaWjtpmDEJL4QhcIbitpPO6CZ9Hv8(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, o as Composer, o1 as Int)
    }
}
