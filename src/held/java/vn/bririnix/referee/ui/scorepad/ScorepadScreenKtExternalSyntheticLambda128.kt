/*
 * Holds eleven values, from a RowScope and a ScorepadViewModel to Float and Long fields. When
 * invoked, it hands them in field order, followed by its two arguments cast to Composer and Int,
 * to scorepadLambdaQcxZcAvdICvU5_46DEMsFa0K_Sg and returns its result.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class ScorepadScreenKtExternalSyntheticLambda128(
    @JvmField val `f$0`: RowScope,
    @JvmField val `f$1`: Int,
    @JvmField val `f$2`: Int,
    @JvmField val `f$3`: Long,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: Boolean,
    @JvmField val `f$6`: ScorepadViewModel,
    @JvmField val `f$7`: Float,
    @JvmField val `f$8`: Float,
    @JvmField val `f$9`: Long,
    @JvmField val `f$10`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return scorepadLambdaQcxZcAvdICvU5_46DEMsFa0K_Sg(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, o as Composer, o1 as Int)
    }
}
