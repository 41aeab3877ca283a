/*
 * Renders a single text line for a lazy list item, using the wording from the strings table given
 * at construction, drawn in GREEN, bold and at 14 sp.
 */
package vn.bririnix.referee.ui.setup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.S

/** Dòng chữ xanh, đậm: "đã tìm thấy go2rtc". */
internal class CameraWizardFoundGo2rtcItem(private val strings: S) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(strings.wzFoundGo2rtc, color = GREEN, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
