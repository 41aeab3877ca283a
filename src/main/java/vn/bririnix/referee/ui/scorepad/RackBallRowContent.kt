/*
 * Draws the rack's ball row as a composable lambda that runs inside a BoxWithConstraints. It reads
 * rack data from ScorepadState and sends every action to ScorepadViewModel: openChooseGroup,
 * tapBall and confirmRerack. invoke first works out spacing and ball size from the scope's
 * maxWidth and manCao. It then lays out an optional group-choice button, followed by one circle
 * per ball whose ring and check badge come from rackPotted. While rackPendingRerack is set, the
 * balls are faded and locked, and a confirm button is drawn centred over the row.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.I18n

// Nội dung hàng bi của rack (trong BoxWithConstraints).
// Kích thước bi: 54dp khi không ở chế độ to (hàng cuộn ngang); ở chế độ to chia đều
// bề ngang (trừ 170dp nếu có nút chọn nhóm), kẹp trong [36, min(112, 11% manCao)]dp.
// Chạm bi = rung + tapBall. Khi chờ re-rack, hàng bi mờ đi và hiện nút xác nhận.
internal class RackBallRowContent(
    private val state: ScorepadState,
    private val to: Boolean,
    private val coNutNhom: Boolean,
    private val manCao: Int,
    private val enabled: Boolean,
    private val model: ScorepadViewModel,
    private val feedback: HapticFeedback
) : @Composable (BoxWithConstraintsScope) -> Unit {

    /**
     * Overriding the function type lets an instance be passed straight in as BoxWithConstraints
     * content; the scope supplies maxWidth for sizing and align for the overlay button.
     */
    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // The floor of 1 only guards the size division below; the drawing loop uses the raw count,
        // so a count of 0 draws no balls.
        val ballCount = state.rackBallCount().coerceAtLeast(1)
        val spacing = if (to) 12f else 10f   // dp — Arrangement.spacedBy KHÔNG nhận TextUnit
        // Example in large mode: maxWidth 800, group button shown, 9 balls, so avail is 630 and
        // (630 − 12·8)/9 − 8 ≈ 51.3dp. With manCao 1000 the cap is 110, so 51.3 stands. The 8
        // taken off matches the 4dp padding on each side of a ball. Flooring the cap at 36 keeps
        // coerceIn from throwing when manCao·0.11 falls below 36.
        val ballSize = when {
            !to -> 54f
            else -> {
                // Cả hàng vừa 1 dòng: bi tự nhỏ lại khi số bi hiển thị tăng.
                val avail = scope.maxWidth.value - (if (coNutNhom) 170f else 0f)
                ((avail - spacing * (ballCount - 1)) / ballCount - 8f)
                    .coerceIn(36f, minOf(112f, manCao * 0.11f).coerceAtLeast(36f))
            }
        }
        // Only the fixed 54dp mode can overflow the width; large mode is sized to fit.
        val canScroll = !to
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (canScroll) Modifier.horizontalScroll(rememberScrollState()) else Modifier)
                .alpha(if (state.rackPendingRerack) 0.25f else 1f),
            horizontalArrangement = Arrangement.spacedBy(spacing.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (coNutNhom) {
                // Mở popup chọn nhóm.
                val radius = 10.dp
                Text(
                    I18n.s.rackChooseGroupBtn,
                    modifier = Modifier
                        .clip(RoundedCornerShape(radius))
                        .background(Color(0xFFFEF9C3))
                        .border(1.dp, Color(0xFFFDE047), RoundedCornerShape(radius))
                        .clickable(enabled = enabled) { model.openChooseGroup() }
                        .padding(horizontal = radius, vertical = 8.dp),
                    color = Color(0xFFA16207), fontSize = 14.sp, fontWeight = FontWeight.Bold
                )
            }
            // Bi hiển thị theo rackBallCount/rackMoneyBall.
            for (ball in 1..state.rackBallCount()) {
                // A value of 1 or 2 picks that player's accent, but any non-null value still fades
                // the ball.
                val potted = state.rackPotted[ball]
                val isMoneyBall = ball == state.rackMoneyBall()
                // Viền theo màu người đã đánh vào bi; chưa ai đánh thì bi tiền viền vàng.
                val accent = when (potted) { 1 -> P1_ACCENT; 2 -> P2_ACCENT; else -> null }
                // The player colour wins over the money-ball ring, so a money ball potted by
                // player 2 shows P2_ACCENT.
                val ringColor = accent ?: if (isMoneyBall) Color(0xFFF59E0B) else null
                val interactiveBall = enabled && !state.rackPendingRerack   // khoá cả khi chờ re-rack
                // The padding comes after clickable, so the touch area also covers the ring. In
                // normal mode the trailing alpha fades the badge too, while in large mode only the
                // inner dot fades.
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .then(if (ringColor != null)
                            Modifier.border(if (to) 4.dp else 3.dp, ringColor, CircleShape)
                        else Modifier)
                        .clickable(enabled = interactiveBall) {
                            // Haptic feedback fires before the model handles the tap.
                            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            model.tapBall(ball)
                        }
                        .padding(4.dp)
                        .then(if (!to) Modifier.alpha(if (potted != null) 0.6f else 1f) else Modifier)
                ) {
                    Box(modifier = if (to && potted != null) Modifier.alpha(0.40f) else Modifier) {
                        // The number text is 35% of the ball, for example 18.9sp on a 54dp ball.
                        BallDot(number = ball, size = ballSize.dp, fontSize = (ballSize * 0.35f).sp)
                    }
                    // Dấu ✓ góc dưới-phải, màu người đã đánh vào bi.
                    if (accent != null) {
                        // For example, an 80dp ball gets a 28.8dp badge with a 16.4sp check;
                        // normal mode always uses 21dp with about 12sp.
                        val badge = if (to) (ballSize * 0.36f).coerceAtLeast(21f) else 21f
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(badge.dp)
                                .clip(CircleShape)
                                .background(accent)
                                .border(2.dp, Color.White, CircleShape),
                            contentAlignment = Alignment.Center
                        ) { Text("✓", color = Color.White, fontSize = (badge * 0.57f).sp, fontWeight = FontWeight.Black) }
                    }
                }
            }
        }
        // Nút xác nhận re-rack khi đang chờ.
        if (state.rackPendingRerack && enabled) {
            // Because it comes after the Row in the same box, this button draws on top of the
            // faded balls. rackRerackFmt needs a placeholder that accepts rackNo. The button's own
            // click is not gated again, since it only shows while enabled is true.
            Text(
                String.format(I18n.s.rackRerackFmt, state.rackNo),
                modifier = with(scope) { Modifier.align(Alignment.Center) }
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFF59E0B))
                    .clickable { model.confirmRerack() }
                    .padding(horizontal = 26.dp, vertical = 12.dp),
                color = Color.White, fontSize = if (to) 26.sp else 18.sp,
                fontWeight = FontWeight.Black, textAlign = TextAlign.Center
            )
        }
    }
}
