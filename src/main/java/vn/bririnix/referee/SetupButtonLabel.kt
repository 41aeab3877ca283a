/*
 * Chooses the setup start-button caption from the current mode and progress flags, shown as 22sp
 * black-weight text.
 */
package vn.bririnix.referee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.S

/** Label content for the setup panel start button. */
@Composable
internal fun RowScope.SetupButtonLabel(
    s: S,
    mode: MutableState<String>,
    friendlyCreating: MutableState<Boolean>,
    verifying: MutableState<Boolean>,
    matchId: MutableState<String>,
) {
    Text(
        when {
            // Club mode ignores verifying and match selection: it shows the creating text while a
            // friendly is being created, otherwise the plain start text.
            mode.value == "club" && friendlyCreating.value -> s.friendlyCreating
            mode.value == "club" -> s.btnStart
            verifying.value -> s.verifying
            // Outside club mode, a pending verification takes priority over the match state, and a
            // blank match id asks the user to pick a match.
            matchId.value.isBlank() -> s.btnStartPickMatch
            else -> s.btnEnterMatch
        },
        fontSize = 22.sp, fontWeight = FontWeight.Black,
    )
}
