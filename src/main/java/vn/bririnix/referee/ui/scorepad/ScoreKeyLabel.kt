/*
 * Renders a number as a single-line, heaviest-weight label whose size the caller picks.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/** Nhãn số trên phím điểm. */
@Composable
internal fun RowScope.ScoreKeyLabel(
    n: Int,
    fontSize: TextUnit,
) {
    // Formatted through DayCongDiem.nhan, the same call the score panel uses for its recent-score
    // strip.
    Text(
        DayCongDiem.nhan(n),
        fontSize = fontSize,
        fontWeight = FontWeight.Black,
        maxLines = 1,
    )
}
