/*
 * Renders one tournament as a tappable card in a picker list. The card shows the tournament's
 * name, a coloured status badge and a line with its club and sport. Invoke it with the list scope
 * and a row index. It reads the item at that index, works out whether the tournament is live or
 * completed from its status text, and lays out the card. The click handler is built from onPick
 * and that item.
 */
package vn.bririnix.referee

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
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
import vn.bririnix.referee.data.model.TournamentItem
import vn.bririnix.referee.ui.i18n.S

internal class TournamentPickerItemContent(
    private val items: List<TournamentItem>,
    private val onPick: (TournamentItem) -> Unit,
    private val strings: S,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val t = items[index]
        // The status must match these exact strings. A null or any other status counts as neither
        // live nor done.
        val live = t.status == "in_progress"
        val done = t.status == "completed"
        // Order matters. Clip comes before background so the fill takes the rounded shape.
        // Clickable comes before padding so the padding area also responds to taps.
        var page: Modifier = Modifier
        page = page.fillMaxWidth()
        page = page.clip(RoundedCornerShape(14.dp))
        page = page.background(Color.White)
        page = page.border(1.dp, Color(0xFFE2E8F0), RoundedCornerShape(14.dp))
        page = page.clickable(onClick = TournamentPickAction(onPick, t))
        page = page.padding(horizontal = 16.dp, vertical = 14.dp)
        Column(modifier = page, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the name take the leftover width so the badge keeps its natural
                // size. Long names wrap to two lines at most.
                Text(
                    t.name,
                    color = SETUP_TXT,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    modifier = Modifier.weight(1f),
                )
                var badge: Modifier = Modifier
                badge = badge.clip(RoundedCornerShape(8.dp))
                // Live gets red and completed gets slate; every other status, including null, gets
                // amber.
                badge = badge.background(if (live) RED else if (done) Color(0xFF64748B) else AMBER)
                badge = badge.padding(horizontal = 10.dp, vertical = 4.dp)
                val statusLabel = when {
                    live -> "\uD83D\uDD34 LIVE"
                    done -> "\uD83C\uDFC1 ${strings.stDone}"
                    else -> "\uD83D\uDFE1 ${t.status ?: ""}"
                }
                Text(statusLabel, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = badge)
            }
            // Null parts are dropped, so club "A" with no sport shows just "A". If both are null,
            // the line is empty.
            Text(
                listOfNotNull(t.club, t.sport).joinToString(" · "),
                color = SETUP_DIM,
                fontSize = 14.sp,
                maxLines = 1,
            )
        }
    }
}
