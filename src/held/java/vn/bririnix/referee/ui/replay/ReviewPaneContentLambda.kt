/*
 * Keeps the values given at construction and, each time the composer calls it, forwards them with
 * the composer and the changed flags to reviewPaneContent, returning its result.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.Composer

// Composable callback that hands its captured values, the composer and the flags to reviewPaneContent.
class ReviewPaneContentLambda(
    private val firstLong: Long,
    private val secondLong: Long,
    private val thirdLong: Long,
    private val fourthLong: Long,
    private val fifthLong: Long,
    private val sixthLong: Long,
    private val seventhLong: Long,
    private val list: List<*>,
    private val phamVi: PhamVi,
    private val firstFloat: Float,
    private val firstFlag: Boolean,
    private val content: Function2<*, *, *>,
    private val firstInt: Int,
    private val secondInt: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changed: Int): Any {
        // The seven Longs are passed in constructor order and share one type, so a reorder among
        // them would compile without any error.
        return reviewPaneContent(firstLong, secondLong, thirdLong, fourthLong, fifthLong, sixthLong, seventhLong, list, phamVi, firstFloat, firstFlag, content, firstInt, secondInt, composer, changed)
    }
}
