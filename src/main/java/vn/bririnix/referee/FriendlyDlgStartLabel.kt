/*
 * Renders the start-button caption of the friendly dialog as bold 16sp text taken from the
 * localized strings.
 */
package vn.bririnix.referee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.S

/** Label content for the friendly dialog start button. */
@Composable
internal fun RowScope.FriendlyDlgStartLabel(s: S) {
    Text(s.friendlyDlgStart, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
