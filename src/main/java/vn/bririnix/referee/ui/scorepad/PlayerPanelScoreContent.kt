package vn.bririnix.referee.ui.scorepad

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Nội dung ô điểm: số điểm lớn + dải số gần đây (trái) + dải Xin Giờ (phải), co theo chiều cao ô.
@Composable
internal fun BoxWithConstraintsScope.PlayerPanelScoreContent(
    ganDay: List<Int>,
    xinGioMax: Int,
    w: Float,
    digits: Int,
    pts: Int,
    pop: Animatable<Float, AnimationVector1D>,
    scoreColor: Color,
    xinGioDaDung: Int,
    onXinGioTraLai: () -> Unit,
    onXinGio: () -> Unit,
    subColor: Color,
) {
    // maxHeight is in dp, so every size below is a dp count even where it is later turned into sp;
    // numSize goes straight to sp, so it also grows with the user's font scale.
    val maxH = maxHeight.value
    // Bề rộng dành cho mỗi dải bên, tính theo bề rộng ô (0 khi không có dải nào)
    val hBudget = if (ganDay.isNotEmpty() || xinGioMax > 0) (w * 0.16f).coerceIn(44f, 110f) else 0f
    // Cỡ số: không quá 92% chiều cao ô và không quá (rộng − 2×đệm dải) / (số chữ × 0,6), để số không đè lên 2 dải
    val numSize = minOf(maxH * 0.92f, (w - 2 * hBudget) / (digits * 0.6f)).coerceIn(40f, 400f)
    // Example: a cell 400 wide and 300 high with both strips gives hBudget 64; three digits then
    // allow min(276, 272/1.8 ≈ 151) ≈ 151.
    Text(
        pts.toString(),
        modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value },
        color = scoreColor,
        fontSize = numSize.sp,
        fontWeight = FontWeight.Black,
        softWrap = false,
        maxLines = 1,
    )
    // Dải trái: các số gần đây xếp dọc
    if (ganDay.isNotEmpty()) {
        // Cỡ chữ dải trái theo bề rộng dải và chiều cao ô
        val f = minOf(hBudget * 0.42f, maxH / 6.4f).coerceIn(14f, 44f).sp
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .width(hBudget.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Số đầu in đậm nhất; mỗi số sau mờ hơn 18%
            ganDay.forEachIndexed { idx, n ->
                Text(
                    DayCongDiem.nhan(n),
                    color = subColor.copy(alpha = subColor.alpha * (1f - idx * 0.18f)),
                    fontSize = f,
                    fontWeight = if (idx == 0) FontWeight.Bold else FontWeight.SemiBold,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
    // Dải phải: mỗi ô = 1 lần xin giờ; ô còn lại tô đậm, ô đã dùng tô mờ
    if (xinGioMax > 0) {
        // Clamped so that more used than allowed shows every cell faded, and a negative count
        // cannot light more cells than exist.
        val dong = (xinGioMax - xinGioDaDung).coerceIn(0, xinGioMax)
        // Each cell plus its 0.2 gap takes about 1.2 cells of height, so dividing by 1.25 keeps
        // the column inside the box; the floor of 16 can still overflow very short cells.
        val cell = minOf(hBudget * 0.62f, maxH / (xinGioMax * 1.25f)).coerceIn(16f, 60f)
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(hBudget.dp)
                // chạm = xin giờ, nhấn giữ = trả lại
                .pointerInput(xinGioMax) {
                    // The gesture is only restarted when xinGioMax changes, so these lambdas keep
                    // the callbacks from that first start.
                    detectTapGestures(
                        onLongPress = { onXinGioTraLai() },
                        onTap = { onXinGio() },
                    )
                },
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy((cell * 0.2f).dp),
        ) {
            // Cells with index below dong are solid, so remaining time-outs fill from the top.
            repeat(xinGioMax) { j ->
                DongHoXinGio(
                    cell.dp,
                    if (j < dong) scoreColor else scoreColor.copy(alpha = 0.22f),
                )
            }
        }
    }
}
