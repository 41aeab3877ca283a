package vn.bririnix.referee

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.ui.i18n.I18n

private val SETUP_BG = Color(0xFF0F172A)
private val SETUP_CARD = Color(0xFFF8FAFC)
/**
 * These are internal rather than private because other screens in the module reuse them.
 */
internal val SETUP_TXT = Color(0xFF0F172A)
internal val SETUP_DIM = Color(0xFF64748B)
internal val RED = Color(0xFFDC2626)
internal val AMBER = Color(0xFFF59E0B)

/**
 * Role picker for one match. All state (pin, checking, error) is hoisted: this screen only renders
 * it and reports taps and edits through the callbacks.
 */
@Composable
private fun RoleScreen(
    item: MatchListItem,
    pin: String,
    checking: Boolean,
    error: String?,
    onPinChange: (String) -> Unit,
    onRefereeClick: () -> Unit,
    onViewerClick: () -> Unit,
    onClose: () -> Unit,
) {
    val s = I18n.s
    val completed = item.status == "completed"
    Column(
        Modifier
            .fillMaxSize()
            .background(SETUP_BG)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                s.roleTitle, Modifier.weight(1f), color = Color.White,
                fontSize = 22.sp, fontWeight = FontWeight.Black,
            )
            Text(
                s.close,
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF334155))
                    .clickable(onClick = onClose)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Match summary.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(SETUP_CARD)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                "${item.nameOf(1)}  vs  ${item.nameOf(2)}",
                color = SETUP_TXT, fontSize = 22.sp, fontWeight = FontWeight.Black,
            )
            // Null parts are dropped before joining, so a match with only a court shows no stray
            // separators; with all three null the line is empty.
            Text(
                listOfNotNull(item.roundName, item.court, item.scoreSummary)
                    .joinToString(" · "),
                color = SETUP_DIM, fontSize = 14.sp,
            )
        }
        // A null error hides the banner entirely; an empty string still shows a banner with just
        // the warning sign.
        if (error != null) {
            Text(
                "⚠ $error",
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(RED)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }

        // A match whose status is exactly "completed" offers no referee entry, only the viewer
        // card below; any other status string, including an unexpected one, shows the referee card
        // and PIN field.
        if (!completed) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF14532D))
                    .clickable(enabled = !checking, onClick = onRefereeClick)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    if (checking) s.checkingPin else s.roleReferee,
                    color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black,
                )
                Text(s.roleRefereeSub, color = Color(0xFFBBF7D0), fontSize = 14.sp)
                OutlinedTextField(
                    value = pin,
                    onValueChange = onPinChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { PinFieldLabel(s) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Color(0xFF4ADE80),
                        unfocusedBorderColor = Color(0xFF166534),
                    ),
                )
            }
        } else {
            Text(
                s.roleViewerOnly,
                color = AMBER, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
        }

        // The viewer card is always shown, including for completed matches, and shares the same
        // checking lock as the referee card.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1E3A8A))
                .clickable(enabled = !checking, onClick = onViewerClick)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                s.roleViewer,
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black,
            )
            Text(s.roleViewerSub, color = Color(0xFFBFDBFE), fontSize = 14.sp)
        }
    }
}
