/*
 * Draws a solid button's caption in a row, larger and heavier than the soft button label.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Nhãn nút solid. */
@Composable
fun RowScope.SolidBtnLabel(t: String) {
    // No maxLines limit is set, so long text may wrap.
    Text(t, fontSize = 18.sp, fontWeight = FontWeight.Black)
}
