/*
 * Language picker composable that shows the current language label as a rounded, clickable button
 * and opens a menu listing every entry of I18n.ALL. Picking an entry sets I18n.lang, saves it
 * through Prefs.saveLang and closes the menu, while the open or closed state stays local to this
 * composition.
 */
package vn.bririnix.referee.ui.i18n

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.data.local.Prefs

/** Dropdown chọn ngôn ngữ — đổi [I18n.lang] và lưu vào [Prefs].
 *  [fontSize] chỉnh cỡ chữ nút. */
@Composable
fun LangDropdown(color: Color, textColor: Color, modifier: Modifier = Modifier, fontSize: Int = 17) {
    // Read here because the onClick lambda below is not composable and cannot read LocalContext
    // itself.
    val context = LocalContext.current
    var expanded by remember { mutableStateOf(false) }
    // Entries are (code, label) pairs. An unknown lang falls back to the first label, and first()
    // throws if ALL is empty.
    val current = I18n.ALL.firstOrNull { it.first == I18n.lang }?.second ?: I18n.ALL.first().second
    Box(modifier) {
        Text(
            "$current ▾",
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(color)
                .clickable { expanded = true }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            color = textColor,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        // Dismissing closes the menu without changing the language.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The entry matching the current code is drawn in Black weight.
            I18n.ALL.forEach { (code, label) ->
                DropdownMenuItem(
                    text = { Text(label, fontSize = fontSize.sp,
                        fontWeight = if (code == I18n.lang) FontWeight.Black else FontWeight.Normal) },
                    onClick = { I18n.lang = code; Prefs.saveLang(context, code); expanded = false },
                )
            }
        }
    }
}
