/*
 * Shows the long-match keep text as a grey label padded by 12dp; because clickable comes before
 * padding, a tap anywhere on the padded area sets showLongMatch to false.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import vn.bririnix.referee.ui.i18n.I18n

@Composable
internal fun LongMatchKeepText(showLongMatch: MutableState<Boolean>) =
    Text(I18n.s.longMatchKeep,
        Modifier.clickable { showLongMatch.value = false }.padding(12.dp),
        color = Color(0xFF94A3B8))
