/*
 * Holds the values, the text measurer and the text styles given at construction and, on each draw
 * pass, forwards them with the current DrawScope to reviewPaneDraw, returning its result.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle

// Draw callback that hands its captured values and the draw scope to reviewPaneDraw.
internal class ReviewPaneTimelineDraw(
    private val tu: Long,
    private val den: Long,
    private val cur: Long,
    private val anchorMs: Long,
    private val firstMs: Long,
    private val lastMs: Long,
    private val phamVi: PhamVi,
    private val textMeasurer: TextMeasurer,
    private val nhan: TextStyle,
    private val liveEdgeEpochMs: Long,
    private val markers: List<*>,
    private val nhanMoc: TextStyle,
) : Function1<DrawScope, Any?> {
    override fun invoke(scope: DrawScope): Any {
        // All seven Longs share one type, so their order must match reviewPaneDraw's parameters; a
        // swap would compile unnoticed.
        return reviewPaneDraw(tu, den, cur, anchorMs, firstMs, lastMs, phamVi, textMeasurer, nhan, liveEdgeEpochMs, markers, nhanMoc, scope)
    }
}
