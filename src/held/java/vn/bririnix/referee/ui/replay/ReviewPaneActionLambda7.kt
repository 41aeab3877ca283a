/*
 * Keeps the values given at construction and, on every call from the composer, hands them
 * unchanged to reviewPaneAction7 along with the composer and the changed flags.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Composable callback that hands its captured values, the composer and the flags to reviewPaneAction7.
class ReviewPaneActionLambda7(
    private val text: String,
    private val firstLong: Long,
    private val secondLong: Long,
    private val thirdLong: Long,
    private val firstFlag: Boolean,
    private val firstAction: Function0<*>,
    private val firstHandler: Function1<*, *>,
    private val secondHandler: Function1<*, *>,
    private val content: Function2<*, *, *>,
    private val secondAction: Function0<*>,
    private val modifier: Modifier,
    private val secondFlag: Boolean,
    private val firstInt: Int,
    private val secondInt: Int,
    private val thirdInt: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * Returns whatever reviewPaneAction7 returns.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        // Arguments follow the constructor's order; the three Longs and the three Ints share a
        // type, so a swap among them would still compile.
        return reviewPaneAction7(text, firstLong, secondLong, thirdLong, firstFlag, firstAction, firstHandler, secondHandler, content, secondAction, modifier, secondFlag, firstInt, secondInt, thirdInt, composer, changed)
    }
}
