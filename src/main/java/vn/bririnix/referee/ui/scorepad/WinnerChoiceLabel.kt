/*
 * Draws a bold, centred caption for the winner-choice row.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/** Nhãn trên hàng chọn winner. */
@Composable
fun RowScope.WinnerChoiceLabel(t: String) {
    // TextAlign.Center only shows when the text wraps or is given more width than it needs.
    Text(t, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
}
