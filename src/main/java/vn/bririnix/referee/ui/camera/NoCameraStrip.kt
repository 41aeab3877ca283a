/*
 * Draws a rounded dark tile that takes the place of the picture-in-picture view when there is no
 * camera. A tap anywhere on the tile calls onSetup. The ✕ label in the top-end corner calls
 * onDismiss instead. The title and hint text come from I18n.s, so they follow the app's current
 * language.
 */
package vn.bririnix.referee.ui.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Tile hiện thay PiP khi không có camera nào. Bấm để mở thiết lập, nút ✕ để ẩn.
 */
@Composable
fun NoCameraStrip(
    onSetup: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Bo góc tile trước khi gắn đường viền và bấm.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF1E293B))
            .border(2.dp, Color(0xFF334155), RoundedCornerShape(12.dp))
            .clickable(onClick = onSetup),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Box aligns its children to TopStart by default, so this row sets its own alignment
        // to stay centred in the tile.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The camera glyph is fixed text, not translated, and is larger than both text lines.
            Text("📷", fontSize = 26.sp)
            Column {
                Text(
                    I18n.s.noCamTitle,
                    color = Color(0xFFE2E8F0),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    I18n.s.noCamHint,
                    color = Color(0xFF94A3B8),
                    fontSize = 12.sp,
                )
            }
        }
        // Because it is declared after the Row, the ✕ is drawn on top and its own clickable takes
        // taps in its area, so pressing it calls onDismiss rather than onSetup. Padding placed
        // after clickable makes the padded area tappable, and clip placed before clickable keeps
        // the press ripple rounded.
        Text(
            "✕",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clip(RoundedCornerShape(8.dp))
                .clickable(onClick = onDismiss)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            color = Color(0xFF94A3B8),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
