/*
 * Compose dialogs for exporting replay clips. One is a menu whose export buttons are enabled only
 * when a recording exists and no quick export is running. The other shows a download URL as text
 * and as a QR code, and polls ClipShare every 400 ms for that token's progress. Both draw their
 * buttons with the private DlBtn helper. Neither hides itself: back, outside taps and Close all
 * call onClose, so the caller must remove the dialog.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.live.QrImage

/** QR & progress dialog — shows the download link and its QR plus a live progress bar
 *  fed by [ClipShare] for the matching token. */
@Composable
fun ClipDownloadDialog(url: String, token: String, onClose: () -> Unit) {
    // These three states are keyed by token, so a new token starts again at 0 and "waiting"
    // instead of showing the previous clip's progress.
    var pct by remember(token) { mutableStateOf(0) }
    var started by remember(token) { mutableStateOf(false) }
    var done by remember(token) { mutableStateOf(false) }
    // The loop ends only when the effect is cancelled, which happens when the dialog leaves
    // composition or the token changes; cancellation interrupts the delay.
    LaunchedEffect(token) {
        while (true) {
            // A null result leaves every state as it was, so the waiting text stays until the
            // first report arrives. Once set, started never returns to false for this token.
            ClipShare.progressOf(token)?.let { s -> started = true; pct = s.percent; done = s.done }
            delay(400)
        }
    }
    // Dismissing through back or an outside tap only calls onClose; the dialog stays until the
    // caller stops composing it.
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.clip(RoundedCornerShape(20.dp)).background(Color.White).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // ClipShare.TTL_MIN fills the format slot in the title text.
            Text(String.format(I18n.s.rpQrDownloadFmt, ClipShare.TTL_MIN), color = Color(0xFF0F172A),
                 fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            QrImage(url, sizeDp = 260)
            Text(url, color = Color(0xFF64748B), fontSize = 11.sp, textAlign = TextAlign.Center)
            // The done branch is checked first, so a finished transfer shows the done text even
            // though pct was also updated on that tick.
            when {
                done -> Text(I18n.s.dlDone, color = Color(0xFF15803D), fontSize = 17.sp,
                             fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
                started -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally,
                                  verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(String.format(I18n.s.dlProgressFmt, pct), color = Color(0xFF1D4ED8),
                         fontSize = 17.sp, fontWeight = FontWeight.Black)
                    // pct is a percentage and the indicator takes a fraction, so 45 becomes 0.45.
                    // The lambda reads pct on each draw.
                    LinearProgressIndicator(progress = { pct / 100f }, modifier = Modifier.fillMaxWidth().height(10.dp).clip(RoundedCornerShape(5.dp)),
                                            color = Color(0xFF2563EB), trackColor = Color(0xFFE2E8F0))
                }
                else -> Text(I18n.s.dlWaiting, color = Color(0xFF64748B), fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            DlBtn(I18n.s.close, Color(0xFF334155), onClick = onClose)
        }
    }
}

/** The download menu with its four export options. */
@Composable
fun ClipDownloadMenu(
    quickBusy: Boolean, hasRec: Boolean,
    onQuick: () -> Unit, onHighlight: () -> Unit, onPick: () -> Unit,
    onLibrary: () -> Unit, onClose: () -> Unit,
) {
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.clip(RoundedCornerShape(20.dp)).background(Color.White).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(I18n.s.dlTitle, color = Color(0xFF0F172A), fontSize = 19.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            // Nothing to download before recording starts.
            Text(if (hasRec) I18n.s.dlHint else I18n.s.dlNoRec,
                 color = if (hasRec) Color(0xFF64748B) else Color(0xFFB91C1C), fontSize = 13.sp,
                 fontWeight = if (hasRec) FontWeight.Normal else FontWeight.Bold,
                 textAlign = TextAlign.Center, modifier = Modifier.widthIn(max = 380.dp))
            // While quickBusy is set, this label changes to the exporting text, and this button
            // and the next three are disabled; only Close stays usable.
            DlBtn(if (quickBusy) I18n.s.dlExporting else I18n.s.dlQuick30, Color(0xFF16A34A),
                  enabled = hasRec && !quickBusy, onClick = onQuick)
            // Highlight and range picking follow the same rule as quick export: they need a
            // recording and no running quick export.
            DlBtn(I18n.s.dlHighlight, Color(0xFFEF4444), enabled = hasRec && !quickBusy, onClick = onHighlight)
            DlBtn(I18n.s.dlPickRange, Color(0xFF2563EB), enabled = hasRec && !quickBusy, onClick = onPick)
            // The library needs no recording, so it stays available before recording starts and is
            // blocked only during a quick export.
            DlBtn(I18n.s.dlLibrary, Color(0xFF7C3AED), enabled = !quickBusy, onClick = onLibrary)
            DlBtn(I18n.s.close, Color(0xFF334155), onClick = onClose)
        }
    }
}

@Composable
private fun DlBtn(text: String, color: Color, enabled: Boolean = true, onClick: () -> Unit) {
    // A disabled button is drawn at 40% alpha and gets no clickable modifier at all, so it shows
    // no ripple and never calls onClick.
    Box(
        Modifier.fillMaxWidth().widthIn(min = 300.dp).height(58.dp).clip(RoundedCornerShape(14.dp))
            .background(if (enabled) color else color.copy(alpha = 0.4f))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // Single line label.
        Text(text, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold,
             maxLines = 1)
    }
}
