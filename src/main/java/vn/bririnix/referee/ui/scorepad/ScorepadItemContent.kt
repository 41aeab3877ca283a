/*
 * Draws one highlight clip as a rounded chip, with the icon and colour taken from its trigger's
 * configuration. The title and border use that colour, the middle column shows the time and score,
 * and a trash icon sits at the end. The caller supplies the list position, so the same list must
 * back the lazy list's item count.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.data.local.HighlightClip
import vn.bririnix.referee.data.local.HighlightTriggers

/**
 * Row for one highlight clip in [ScorepadScreen]: tapping the row opens the replay,
 * the trash icon deletes the clip.
 */
class ScorepadItemContent(
    private val items: List<HighlightClip>,
    private val showReplay: MutableState<Boolean>,
    private val vm: ScorepadViewModel,
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
                // items[i] throws if the index is outside the list. The trigger's configuration
                // supplies both the icon and the ARGB colour used below.
                val c = items[i]; val cfg = HighlightTriggers.cfg(c.trigger)
                // clip comes before background and border so both follow the 12 dp corners.
                // clickable sits before padding so the padded area is also part of the tap target.
                Row(Modifier.clip(RoundedCornerShape(12.dp))
                    .background(CHIP)
                    .border(2.dp, Color(cfg.color).copy(alpha = 0.45f), RoundedCornerShape(12.dp))
                    .clickable { showReplay.value = true }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(cfg.icon, fontSize = 24.sp)
                    Column {
                        Text(trigLabel(c.trigger), color = Color(cfg.color), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        // Minutes and seconds come from atSec and are zero-padded to two digits,
                        // followed by both scores. For example, atSec 125 with a score of 11–9
                        // gives "02:05 · 11-9", and minutes above 99 simply print more digits.
                        val t = "%02d:%02d · %d-%d".format(c.atSec / 60, c.atSec % 60, c.p1, c.p2)
                        Text(t, color = SUBTLE, fontSize = 13.sp)
                    }
                    // The trash icon has its own clickable that takes taps inside it, so deleting
                    // a clip does not also open the replay.
                    Text("🗑", Modifier.clip(RoundedCornerShape(8.dp))
                        .clickable { vm.deleteClip(c) }.padding(8.dp), fontSize = 22.sp)
                }
    }
}
