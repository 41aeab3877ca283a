/*
 * Lays out one full-width row with a single-line, extra-bold label and, only when both hetLuc and
 * tongMs are positive, a ThanhDemNguoc bar 40 dp high. The bar takes whatever width the label
 * leaves. The label's width cap depends on whether the bar is shown.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Hàng đồng hồ khởi động: chữ + thanh đếm ngược.
 */
@Composable
internal fun DongKhoiDongNoiDung(
  scope: BoxWithConstraintsScope,
  hetLuc: Long,
  tongMs: Long,
  chu: String,
  mau: Color,
  coChu: TextUnit,
) {
  // Chỉ rút 40% chiều rộng khối nội dung nếu thực sự có hiện thanh đếm ngược.
  val laDemNguoc = hetLuc > 0 && tongMs > 0
  // Worked example: with a maxWidth of 300 dp and a countdown, the label may take at most 180 dp.
  // Through weight(1f), the bar then gets what remains of the row after the 16 dp gap.
  val rongNhan = if (laDemNguoc) scope.maxWidth * 0.60f else scope.maxWidth
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // maxLines = 1 with Ellipsis keeps a long label from wrapping, so it is cut at rongNhan and
    // the row height stays set by the 40 dp bar or the text.
    Text(
      text = chu,
      color = mau,
      fontSize = coChu,
      fontWeight = FontWeight.Black,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.widthIn(max = rongNhan),
    )
    // If either value is zero or negative the bar is skipped, and the label may span the full
    // maxWidth.
    if (laDemNguoc) {
      ThanhDemNguoc(
        hetLuc,
        tongMs,
        Modifier.weight(1f).height(40.dp),
      )
    }
  }
}
