/*
 * Fills the whole screen with a dark layer holding one centered column: an icon, the two player
 * names, the tournament name when there is one, and two buttons. The main button calls
 * vm.confirmStart and the lower one calls onExit, so this overlay keeps no state of its own and
 * only reads s.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.I18n

/** Màn chuẩn bị: Bắt đầu trận / Tiếp tục. */
@Composable
internal fun StartMatchOverlay(vm: ScorepadViewModel, onExit: () -> Unit, s: State<ScorepadState>) = Box(
    Modifier.fillMaxSize().background(Color(0xF20F172A)),
    contentAlignment = Alignment.Center,
) {
    Column(Modifier, verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Only the exact status "in_progress" picks the continue icon and label; any other value,
        // including an empty one, gets the start variant.
        Text(if (s.value.status == "in_progress") "▶" else "🚀", fontSize = 58.sp)
        Text("${s.value.p1Name}  vs  ${s.value.p2Name}", color = Color.White,
            fontSize = 30.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        // A blank or whitespace-only name adds no row, so the 16dp spacing does not leave an empty
        // gap.
        if (s.value.tournamentName.isBlank() == false)
            Text(s.value.tournamentName, color = Color(0xFF94A3B8), fontSize = 16.sp, maxLines = 1)
        // Clip comes before background so the fill follows the rounded corners, and clickable
        // comes before padding so the padded area takes taps too.
        Text(if (s.value.status == "in_progress") I18n.s.btnContinueMatch else I18n.s.btnStartMatch,
            Modifier.clip(RoundedCornerShape(18.dp)).background(GREEN)
                .clickable { vm.confirmStart() }
                .padding(horizontal = 44.dp, vertical = 22.dp),
            color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Black)
        Text(I18n.s.startMatchHint, color = Color(0xFF94A3B8), fontSize = 15.sp)
        Text(I18n.s.btnBackSetup,
            Modifier.clip(RoundedCornerShape(10.dp)).background(Color(0xFF1E293B))
                .clickable { onExit() }.padding(horizontal = 20.dp, vertical = 10.dp),
            color = Color(0xFFCBD5E1), fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}
