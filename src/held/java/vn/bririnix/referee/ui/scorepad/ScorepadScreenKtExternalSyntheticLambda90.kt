/*
 * Keeps a ScorepadState together with fifteen Boolean, Int, Long and Function0 values, six of them
 * Function0. When invoked with two arguments, it passes the state first and the rest in field
 * order, then the arguments cast to Composer and Int, to scorepadLambdaHjpXMAWNtKRji9b3Lpo7od1EKaU
 * and returns the result.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composer

class ScorepadScreenKtExternalSyntheticLambda90(
    @JvmField val `f$0`: ScorepadState,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$2`: Int,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: Long,
    @JvmField val `f$6`: Function0<*>,
    @JvmField val `f$7`: Function0<*>,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: Function0<*>,
    @JvmField val `f$11`: Function0<*>,
    @JvmField val `f$12`: Boolean,
    @JvmField val `f$13`: Int,
    @JvmField val `f$14`: Int,
    @JvmField val `f$15`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return scorepadLambdaHjpXMAWNtKRji9b3Lpo7od1EKaU(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, o as Composer, o1 as Int)
    }
}
