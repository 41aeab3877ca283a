/*
 * Holds twenty-five values fixed at construction and acts as a two-argument function. Each invoke
 * passes all of them, in field order, then its own two arguments cast to Composer and Int, to
 * scorepadLambdaNZXqlwD_cFTV_dOUPVYqX2R0PLM, and returns that result. The nullable Boolean and Int
 * fields are passed on as they are, null included.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composer

class ScorepadScreenKtExternalSyntheticLambda118(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: String,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Int,
    @JvmField val `f$5`: Function1<*, *>,
    @JvmField val `f$6`: Function7<*, *, *, *, *, *, *, *>,
    @JvmField val `f$7`: Function0<*>,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: Boolean?,
    @JvmField val `f$11`: Function1<*, *>,
    @JvmField val `f$12`: Int?,
    @JvmField val `f$13`: Function1<*, *>,
    @JvmField val `f$14`: Boolean,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Function0<*>,
    @JvmField val `f$17`: Function0<*>,
    @JvmField val `f$18`: Function0<*>,
    @JvmField val `f$19`: Function0<*>,
    @JvmField val `f$20`: Boolean,
    @JvmField val `f$21`: Int,
    @JvmField val `f$22`: Int,
    @JvmField val `f$23`: Int,
    @JvmField val `f$24`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The callee takes its arguments by position, so any change to the constructor parameters
        // must be matched here. A first argument that is not a Composer, or a second that is null
        // or not an Int, makes the cast throw before the call.
        return scorepadLambdaNZXqlwD_cFTV_dOUPVYqX2R0PLM(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, o as Composer, o1 as Int)
    }
}
