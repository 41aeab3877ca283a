/*
 * Keeps a RowScope and the other values given at construction, and on each composer call forwards
 * them with the composer and the changed flags to reviewPaneRow.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

// Composable callback that hands its captured values, the composer and the flags to reviewPaneRow.
class ReviewPaneRowLambda(
    private val rowScope: RowScope,
    private val text: String,
    private val firstLong: Long,
    private val secondLong: Long,
    private val firstFloat: Float,
    private val secondFloat: Float,
    private val thirdLong: Long,
    private val action: Function0<*>,
    private val firstInt: Int,
    private val secondInt: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changed: Int): Any {
        // rowScope is passed first; the Longs and Floats must keep constructor order, since swaps
        // among same-typed values still compile.
        return reviewPaneRow(rowScope, text, firstLong, secondLong, firstFloat, secondFloat, thirdLong, action, firstInt, secondInt, composer, changed)
    }
}
