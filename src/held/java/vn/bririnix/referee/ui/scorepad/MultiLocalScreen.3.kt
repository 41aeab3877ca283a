package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import vn.bririnix.referee.ui.i18n.I18n

// PlayerCard: one player's score tile with the points, the turn statistics
// and the minus and plus buttons.
@Composable
private fun PlayerCard(
    name: String, points: Int, count: Int, countFormat: String, color: Color,
    active: Boolean, onSelect: () -> Unit, onMinus: () -> Unit, onPlus: () -> Unit,
    modifier: Modifier = Modifier, turns: Int = -1,
) {
    // Active = thẻ đang tới lượt (viền dày, bấm ô điểm = +1) · Idle = bấm
    // thẻ để chọn người chơi.
    Column(
        modifier.clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFF8FAFC))                 // #f8fafc
            .border(
                if (active) 4.dp else 1.dp,
                if (active) color else Color(0xFFCBD5E1),
                RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onSelect)
            .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fill = false lets a short name take only its own width, while a long name is ellipsized
        // so the count suffix stays visible.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                name,
                // color = màu của người chơi
                modifier = Modifier.weight(1f, fill = false),
                color = color,
                fontSize = 19.sp, fontWeight = FontWeight.Black,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The count suffix is shown only for positive counts; countFormat must take a single
            // integer argument.
            if (count > 0) {
                Text(
                    " · " + countFormat.format(count),
                    color = Color(0xFF64748B), fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
        // Thống kê ván đấu. turns = -1 → ẩn cả dòng.
        // AVG = điểm / số ván (0 khi chưa có ván).
        if (turns >= 0) {
            // Locale.US keeps the decimal point a dot whatever the device locale; 0 turns gives
            // "0.000" instead of dividing by zero. Example: 17 points over 6 turns shows 2.833.
            val avg = if (turns > 0) "%.3f".format(Locale.US, points.toDouble() / turns) else "0.000"
            Text(
                "${String.format(I18n.s.statTurnsFmt, turns)} · AVG $avg",
                color = Color(0xFF475569), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }

        // Khối GIỮA co giãn: cỡ chữ điểm theo chiều cao còn lại (72%,
        // giới hạn 34–190).
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().weight(1f).clickable(onClick = onBox@{ if (active) onPlus() else onSelect() }),
            contentAlignment = Alignment.Center,
        ) {
            // maxHeight is only known inside BoxWithConstraints, so the score text can scale to
            // whatever space the header rows and the fixed 54dp button row leave.
            val maxH = maxHeight.value
            // Score font size is 72% of the remaining box height in dp, clamped to 34..190.
            // Example: a 150dp box gives 108sp, a 40dp box gives 34sp and a 300dp box gives 190sp.
            val pts = (maxH * 0.72f).coerceIn(34f, 190f)
            Text(
                "$points",
                color = if (active) color else Color(0xFF0F172A),
                fontSize = pts.sp, fontWeight = FontWeight.Black,
                maxLines = 1,
            )
        }

        // Cố định đáy, cao 54dp: nút -1 / +1 chia 1:2, cách nhau 6dp,
        // TOP-aligned, nút fill cả chiều cao.
        Row(
            modifier = Modifier.fillMaxWidth().height(54.dp),
            verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // fillMaxSize comes before clip and clickable so the whole 54dp-tall cell is tappable,
            // not just the text.
            Text(
                "−1", modifier = Modifier.weight(1f).fillMaxSize()
                    .clip(RoundedCornerShape(10.dp)).background(Color(0xFFE2E8F0))
                    .clickable(onClick = onMinus)
                    .padding(vertical = 12.dp),
                color = Color(0xFF0F172A), fontSize = 22.sp, fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            // +1 gets twice the width of −1 (weight 2 against 1) and uses the player's color.
            Text(
                "+1", modifier = Modifier.weight(2f).fillMaxSize()
                    .clip(RoundedCornerShape(10.dp)).background(color)
                    .clickable(onClick = onPlus)
                    .padding(vertical = 12.dp),
                color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
        }
    }
}
