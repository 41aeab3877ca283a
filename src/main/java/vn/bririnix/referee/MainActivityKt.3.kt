package vn.bririnix.referee

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.i18n.LangDropdown

// ── Bảng màu ─────────────────────────────────────────────────────────────────
val SETUP_TXT = Color(0xFF0F172A)       // setup screen
val SETUP_DIM = Color(0xFF64748B)       // setup screen
private val ACCENT = Color(0xFF0EA5E9)
val RED = Color(0xFFDC2626)
val AMBER = Color(0xFFF59E0B)   // amber/vàng

// ── UI components ─────────────────────────────────────────────────────────────
@Composable
private fun ModeTab(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The modifier comes from the caller, so the caller sets the tab's width.
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) ACCENT else Color(0xFF1E293B))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        color = if (selected) Color.White else Color(0xFF94A3B8),
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun LangPicker() {
    LangDropdown(
        buttonColor = Color(0xFF1E293B),
        textColor = Color.White,
    )
}

@Composable
fun MatchCard(item: MatchListItem, selected: Boolean, onClick: () -> Unit) {
    val s = I18n.s
    // Any status other than "in_progress" or "warmup", including null or an unknown value, falls
    // back to the scheduled label in the dim color.
    val (label, color) = when (item.status) {
        "in_progress" -> s.stInProgress to RED
        "warmup" -> s.stWarmup to AMBER
        else -> s.stScheduled to SETUP_DIM
    }
    // A selected card gets a thicker accent border and a tinted background; an unselected one
    // keeps a thin grey border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color(0xFFE0F2FE) else Color.White)
            .border(
                if (selected) 3.dp else 1.dp,
                if (selected) ACCENT else Color(0xFFE2E8F0),
                RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Dòng trên: "Trận N · vòng · sân" + tỉ số đang đấu (nếu live) + badge trạng thái.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                buildString {
                    // A missing match number shows "?" so the header line always starts with the
                    // match word.
                    append("${s.matchWord} ${item.matchNumber ?: "?"}")
                    // Blank round names and courts are skipped along with nulls, so the header
                    // never shows an empty " · " segment.
                    item.roundName?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
                    item.court?.takeIf { it.isNotBlank() }?.let { append(" · $it") }
                },
                modifier = Modifier.weight(1f),
                color = SETUP_DIM,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The running score shows only while the status is "in_progress"; a blank summary or
            // any other status hides it, even if a summary is present.
            item.scoreSummary?.takeIf { it.isNotBlank() && item.status == "in_progress" }?.let {
                Text(
                    it,
                    color = SETUP_TXT,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // The badge sits after the weighted header text, so it stays at the right edge and the
            // header text takes the leftover width.
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(color)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both names take equal weight and a single line, so a long name is cut off instead of
            // pushing "vs" or the other side off the card.
            Text(nameOr(item, 1), Modifier.weight(1f), color = SETUP_TXT, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                maxLines = 1)
            Text("vs", Modifier.padding(horizontal = 10.dp), color = SETUP_DIM, fontSize = 14.sp)
            Text(nameOr(item, 2), Modifier.weight(1f), color = SETUP_TXT, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, textAlign = TextAlign.End)
        }
    }
}
