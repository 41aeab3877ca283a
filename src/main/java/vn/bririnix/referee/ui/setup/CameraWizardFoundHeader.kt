/*
 * Draws the heading above the list of found cameras, in bold 14sp accent color, with its text
 * taken from the localized strings object s.
 */
package vn.bririnix.referee.ui.setup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import vn.bririnix.referee.ui.i18n.S

/** Tiêu đề danh sách camera tìm thấy. */
internal class CameraWizardFoundHeader(private val s: S) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            s.wzFoundCams,
            color = ACCENT,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
