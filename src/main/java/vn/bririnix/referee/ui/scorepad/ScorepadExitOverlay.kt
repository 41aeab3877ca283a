/*
 * Shows a modal confirmation card over the scorepad: a dimmed full-screen backdrop, a centred
 * title and two equal-width buttons. The caller owns `confirmExit`. This overlay only ever sets it
 * to false, which dismisses the overlay, and the confirm button also calls `onExit`.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.I18n

internal class ScorepadExitOverlay(private val onExit: () -> Unit, private val confirmExit: MutableState<Boolean>) {
	
	@Composable
	operator fun invoke() {
		// The backdrop colour is ARGB: alpha 0x99 (153 of 255) is about 60% opaque black over the
		// scorepad.
		Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(false) {},
			contentAlignment = Alignment.Center) {
			// The card takes 60% of the available width and stacks the title above the button row
			// with 20dp gaps.
			Column(Modifier.fillMaxWidth(0.6f).clip(RoundedCornerShape(20.dp))
				.background(CARD).padding(28.dp),
				horizontalAlignment = Alignment.CenterHorizontally,
				verticalArrangement = Arrangement.spacedBy(20.dp)) {
				Text(I18n.s.btnChangeMatch, color = SCORE_TEXT, fontSize = 26.sp,
					fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
				Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(14.dp),
					verticalAlignment = Alignment.Top) {
					// Both buttons use `weight(1f)`, so they split the row evenly after the 14dp
					// gap. Cancel only clears the flag.
					Text(I18n.s.cancel, Modifier.weight(1f)
						.clip(RoundedCornerShape(14.dp)).background(CHIP)
						.clickable { confirmExit.value = false }
						.padding(vertical = 16.dp),
						color = SLATE, fontSize = 18.sp, fontWeight = FontWeight.Bold,
						textAlign = TextAlign.Center)
					// The flag is cleared before `onExit()` runs, so it is already false when the
					// exit callback starts.
					Text(I18n.s.btnBackSetup, Modifier.weight(1f)
						.clip(RoundedCornerShape(14.dp))
						.background(androidx.compose.ui.graphics.Color(0xFF2563EB))
						.clickable { confirmExit.value = false; onExit() }
						.padding(vertical = 16.dp),
						color = androidx.compose.ui.graphics.Color.White, fontSize = 18.sp,
						fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
				}
			}
		}
	}
}
