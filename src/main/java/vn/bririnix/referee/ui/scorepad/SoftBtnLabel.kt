/*
 * Draws a soft button's bold caption inside a row.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SoftBtnLabel(t: String) {
    // maxLines = 1 stops long captions wrapping to a second line.
    Text(t, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
}
