/*
 * Fills the enclosing Box with the camera player and can draw a red rounded "● LIVE" chip in its
 * top-start corner. The chip shows only for a true live feed. For example, delaySec 0 with
 * reviewing false shows it, while delaySec 3 or reviewing true hides it.
 */
package vn.bririnix.referee.ui.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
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

/** Badge inline: player fill slot + chip LIVE khi không delay (modifier từ BoxScope). */
@Composable
fun BoxScope.CameraInlineBadge(
    cameraContent: @Composable (Modifier) -> Unit,
    delaySec: Int,
    reviewing: Boolean,
) {
    // The player is emitted first, so the chip emitted after it stacks on top.
    cameraContent(Modifier.fillMaxSize())
    // Chip LIVE chỉ hiện khi đúng là live (không delay & không review)
    if (delaySec <= 0 && !reviewing) {
        // Modifier order matters here: the outer padding insets the chip from the corner, the clip
        // rounds the shape before the background fills it, and the inner padding spaces the text
        // inside the colour.
        Text(
            "● LIVE",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(6.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xCCDC2626))
                .padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}
