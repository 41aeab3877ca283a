/*
 * Builds the lazy-list item content for one clip per index, so idx must be a valid index into
 * items. The clip's fromMs is first mapped with session.timelineMsOf, and that timeline value is
 * both shown in the row and passed, with total, cum and player, to SeekAndPlayAction when the row
 * is tapped. Two emoji buttons inside the row build ExportClipAction and ShareQrAction on the
 * given coroutine scope. Each action is remembered, so it is rebuilt only when its listed keys
 * change.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import vn.bririnix.referee.data.local.HighlightTriggers
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore


/** Một chip trigger trong danh sách clip. Bấm để tua đến. */
internal fun ReplayPlayerItem(
    items: List<RecClip>,
    session: RecSession,
    total: Long,
    cum: List<Long>,
    player: ExoPlayer,
    posState: MutableLongState,
    hintState: MutableState<String>,
    coroutineScope: CoroutineScope,
    context: Context,
    qrShareUrlState: MutableState<String?>,
): @Composable LazyItemScope.(Int) -> Unit = { idx ->
    val clip = items[idx]
    val cfg = HighlightTriggers.cfg(clip.trigger)
    val ms = session.timelineMsOf(clip.fromMs)
    Row(
        Modifier.clip(androidx.compose.foundation.shape.RoundedCornerShape(12.dp))
            .background(Color(0xFF0B1220)).border(2.dp, Color(cfg.color).copy(alpha = 0.7f), RoundedCornerShape(12.dp))
            .clickable(onClick = remember(total, cum, player, ms) { SeekAndPlayAction(ms, player, total, cum, posState, hintState) })
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // cfg comes from HighlightTriggers keyed only by clip.trigger, so all clips with the same
        // trigger share one icon and colour.
        Text(cfg.icon, fontSize = 24.sp)
        // The label uses the full trigger colour, while the row border uses the same colour at 0.7
        // alpha.
        Text(rpTrigLabel(clip.trigger), color = Color(cfg.color),
            fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // This shows ms, the timeline-mapped start, rather than the raw fromMs, so it matches the
        // position that the row tap hands to SeekAndPlayAction.
        Text(RecStore.fmtDur(ms), color = DIM, fontSize = 15.sp)
        // Nút xuất clip.
        Text("📤", fontSize = 22.sp, modifier = Modifier.clip(RoundedCornerShape(8.dp))
            .clickable(onClick = remember(coroutineScope, context, session, clip) { ExportClipAction(coroutineScope, context, hintState, session, clip) })
            .padding(4.dp))
        // Nút QR share.
        Text("📲", fontSize = 22.sp, modifier = Modifier.clip(RoundedCornerShape(8.dp))
            .clickable(onClick = remember(coroutineScope, context, session, clip) {
                // The remember keys are the scope, context, session and clip, so hintState and
                // qrShareUrlState are taken from the composition that first built this action.
                ShareQrAction(coroutineScope, hintState, context, session, clip, qrShareUrlState)
            })
            .padding(4.dp))
    }
}
