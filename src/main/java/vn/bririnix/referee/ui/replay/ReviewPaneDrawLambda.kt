package vn.bririnix.referee.ui.replay

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

// Draw callback that hands its captured values and the draw scope to reviewPaneDraw.
internal class ReviewPaneDrawLambda(
    private val firstLong: Long,
    private val secondLong: Long,
    private val thirdLong: Long,
    private val fourthLong: Long,
    private val fifthLong: Long,
    private val sixthLong: Long,
    private val phamVi: PhamVi,
    private val textMeasurer: TextMeasurer,
    private val textStyle: TextStyle,
    private val seventhLong: Long,
    private val list: List<*>,
    private val secondTextStyle: TextStyle,
) : Function1<DrawScope, Any?> {
    /**
     * Declared to return Any although the interface allows Any?, so the result of reviewPaneDraw
     * must never be null. The arguments go in the order the constructor took them, with the scope
     * appended last.
     */
    override fun invoke(scope: DrawScope): Any {
        return reviewPaneDraw(firstLong, secondLong, thirdLong, fourthLong, fifthLong, sixthLong, phamVi, textMeasurer, textStyle, seventhLong, list, secondTextStyle, scope)
    }
}
