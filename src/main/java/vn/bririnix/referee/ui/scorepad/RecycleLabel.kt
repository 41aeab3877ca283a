/*
 * Renders the bold recycle-action label for a button row, including the byte count from usedNow.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import vn.bririnix.referee.data.local.RecStore

@Composable
fun RowScope.RecycleLabel(usedNow: MutableState<Long>) {
    // Reading usedNow.value during composition makes the label recompose whenever that state
    // changes.
    Text("🗑️ Xoá recordings cũ nhất (giải phóng ${RecStore.fmtBytes(usedNow.value)})", fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
