/*
 * Holds thirty-six values given at construction and acts as a two-argument function whose invoke
 * hands all of them to scorepadLambdaH5obFhF5ycRs8jPAWib0UoaAjLo. The values include a Modifier,
 * two List fields, a nullable Boolean, five Function0 fields and one Function2. The field
 * references cannot be reassigned, so every call passes the same objects.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ScorepadScreenKtExternalSyntheticLambda84(
    @JvmField val `f$0`: Int,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Int,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: Int,
    @JvmField val `f$5`: Int,
    @JvmField val `f$6`: Boolean,
    @JvmField val `f$7`: Boolean,
    @JvmField val `f$8`: Int,
    @JvmField val `f$9`: Boolean,
    @JvmField val `f$10`: Long,
    @JvmField val `f$11`: Long,
    @JvmField val `f$12`: Long,
    @JvmField val `f$13`: Modifier,
    @JvmField val `f$14`: Function0<*>,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Boolean?,
    @JvmField val `f$17`: Boolean,
    @JvmField val `f$18`: List<*>,
    @JvmField val `f$19`: String,
    @JvmField val `f$20`: Int,
    @JvmField val `f$21`: Int,
    @JvmField val `f$22`: Int,
    @JvmField val `f$23`: Function0<*>,
    @JvmField val `f$24`: List<*>,
    @JvmField val `f$25`: Int,
    @JvmField val `f$26`: Int,
    @JvmField val `f$27`: Function0<*>,
    @JvmField val `f$28`: Function0<*>,
    @JvmField val `f$29`: Boolean,
    @JvmField val `f$30`: Function2<*, *, *>,
    @JvmField val `f$31`: Int,
    @JvmField val `f$32`: Int,
    @JvmField val `f$33`: Int,
    @JvmField val `f$34`: Int,
    @JvmField val `f$35`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Arguments go by position only: the 36 fields in declaration order, then the Composer and
        // the Int. Adding, dropping or reordering a constructor parameter must be mirrored in this
        // call, or values land in the wrong slots. A wrong-typed or null argument makes a cast
        // throw.
        return scorepadLambdaH5obFhF5ycRs8jPAWib0UoaAjLo(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`, `f$34`, `f$35`, o as Composer, o1 as Int)
    }
}
