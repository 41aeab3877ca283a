/*
 * Lays out one player's scorepad panel as a column. The column holds the name with an optional
 * timeout chip, an active-turn chip, a tappable score area handled by PlayerPanelScoreContent, a
 * run badge, carom stats, rack balls with a foul line, and an optional bottom slot. Every font and
 * ball size comes from the enclosing BoxWithConstraints' height and width. All data arrives
 * through the constructor, and every tap is passed to a callback lambda.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.theme.readableOn

/**
 * Holds only values and callbacks fixed at construction, so the panel draws exactly the state it
 * was built with.
 */
internal class PlayerPanelContent(
    private val pts: Int,
    private val active: Boolean,
    private val chipBg: Color,
    private val chipTxt: Color,
    private val onScoreTap: () -> Unit,
    private val run: Int,
    private val isCarom: Boolean,
    private val innings: Int,
    private val statColor: Color,
    private val hr: Int,
    private val hr2: Int,
    private val subColor: Color,
    private val rack: Boolean,
    private val pottedBalls: List<Int>,
    private val biDaAn: Boolean,
    private val group: String?,
    private val foulLimit: Int,
    private val fouls: Int,
    private val duoBg: Color?,
    private val nutDuoi: @Composable (() -> Unit)?,
    private val name: String,
    private val nameColor: Color,
    private val timeouts: Int,
    private val onTimeoutTap: () -> Unit,
    private val ganDay: List<Int>,
    private val xinGioMax: Int,
    private val pop: Animatable<Float, AnimationVector1D>,
    private val scoreColor: Color,
    private val xinGioDaDung: Int,
    private val onXinGioTraLai: () -> Unit,
    private val onXinGio: () -> Unit
) {
  /**
   * This is an extension on BoxWithConstraintsScope so that maxHeight and maxWidth can be read,
   * which means it can only be called inside a BoxWithConstraints content block.
   */
  @Composable
  public operator fun BoxWithConstraintsScope.invoke() {
    // Text sizes scale with this height and are then clamped. For example, h = 400dp gives sSub
    // 18sp and sName 40sp, while h = 200dp gives 9 for sSub, which is raised to the 13sp floor.
    val h = maxHeight
    val w = maxWidth
    // Chữ phụ (chip, HR, dòng lỗi): co giãn theo chiều cao panel
    val sSub = (h.value * 0.045f).coerceIn(13f, 24f).sp
    // Counts the characters of the score, including a minus sign: 125 gives 3, and -5 gives 2.
    val scoreLen = pts.toString().length
    // Tên người chơi: to theo chiều cao panel, có giới hạn
    val sName = (h.value * 0.10f).coerceIn(24f, 48f).sp
    // Badge séri
    val sSeries = (h.value * 0.075f).coerceIn(18f, 38f).sp
    // Dòng thống kê carom
    val sAvg = (h.value * 0.062f).coerceIn(16f, 32f).sp

    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
      // Tên + chip timeout; weight(fill = false) để tên không đẩy chip ra ngoài
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          name, color = nameColor, fontSize = sName, fontWeight = FontWeight.Black,
          textAlign = TextAlign.Center, maxLines = 1,
          modifier = Modifier.weight(1f, fill = false)
        )
        // The chip is omitted when timeouts is zero or negative, so onTimeoutTap can only be
        // reached while the count is positive.
        if (timeouts > 0) Text("⏱$timeouts", color = chipTxt, fontSize = sSub,
          fontWeight = FontWeight.Black, maxLines = 1,
          modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(chipBg)
            .clickable(onClick = onTimeoutTap).padding(horizontal = 12.dp, vertical = 3.dp))
      }
      // Chip lượt hiện tại, ngay dưới tên
      if (active) Text(I18n.s.activeChip, color = chipTxt, fontSize = sSub,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 4.dp).clip(RoundedCornerShape(20.dp)).background(chipBg)
          .padding(horizontal = 16.dp, vertical = 4.dp))
      // Vùng điểm: bấm cả khối để chấm điểm
      BoxWithConstraints(
        Modifier
          .fillMaxWidth()
          .weight(1f, fill = false)
          .clickable { onScoreTap() },
        contentAlignment = Alignment.Center
      ) {
        // Passes the outer panel width w and the digit count, not this box's own constraints.
        PlayerPanelScoreContent(ganDay = ganDay, xinGioMax = xinGioMax, w = w.value, digits = scoreLen,
          pts = pts, pop = pop, scoreColor = scoreColor, xinGioDaDung = xinGioDaDung,
          onXinGioTraLai = onXinGioTraLai, onXinGio = onXinGio, subColor = subColor)
      }
      // Séri hiện tại, dưới vùng điểm
      if (run > 0) Text(String.format(I18n.s.seriesFmt, run), color = chipTxt,
        fontSize = sSeries, fontWeight = FontWeight.Black, textAlign = TextAlign.Center, maxLines = 1,
        modifier = Modifier.padding(vertical = 6.dp).clip(RoundedCornerShape(22.dp))
          .background(chipBg).padding(horizontal = 18.dp, vertical = 4.dp))
      // Thống kê carom: số hiệp + điểm trung bình, kèm HR nếu có
      if (isCarom) {
        // This line is shown on every carom panel, even when innings is zero; the average text is
        // whatever avg(pts, innings) returns.
        Text(
          String.format(I18n.s.statTurnsFmt, innings) + "  ·  AVG " + avg(pts, innings),
          color = statColor, fontSize = sAvg, fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center, maxLines = 1,
          modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
        )
        // Drawn only when hr is positive, with hr2 appended only when it is also positive; the
        // text uses subColor at three quarters of its alpha.
        if (hr > 0) Text(
          "HR $hr" + if (hr2 > 0) " · HR2 $hr2" else "",
          color = subColor.copy(alpha = subColor.alpha * 0.75f), fontSize = sSub, fontWeight = FontWeight.SemiBold,
          textAlign = TextAlign.Center, maxLines = 1,
          modifier = Modifier.fillMaxWidth().padding(top = 2.dp)
        )
      }
      if (rack) {
        // Balls are drawn only when the list is non-empty and biDaAn is true. The group and foul
        // line below is drawn for every rack panel regardless.
        if (pottedBalls.isNotEmpty() && biDaAn) {
          // Bi đã ăn: tối đa 10 quả, 5 quả mỗi hàng
          val shown = pottedBalls.sorted().take(10)
          // The ball numbers are sorted ascending before the first 10 are kept; perRow is the
          // widest row's count, at most 5.
          val perRow = minOf(shown.size, 5)
          // Example: 7 balls with w = 360dp and h = 400dp give perRow 5, a width share of (360 −
          // 4·8)/5 = 65.6 and a height cap of 80, so balls are 65.6dp with 26.24sp numbers. The
          // result is always held within 40..96dp.
          val bhSug = h.value * 0.2f
          // Cỡ quả: lấy nhỏ hơn giữa bề rộng chia đều và H×0.2, giới hạn 40..96
          val bhFit = minOf((w.value - 8f * (perRow - 1)) / perRow, bhSug).coerceIn(40f, 96f)
          Column(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
          ) {
            // chunked(5) splits 7 balls into rows of 5 and 2. Every row uses the same bhFit, so
            // the short row is centered rather than enlarged.
            shown.chunked(5).forEach { row ->
              Row(horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top) {
                row.forEach { n ->
                  BallDot(n, size = bhFit.dp, fontSize = (bhFit * 0.4f).sp)
                }
              }
            }
          }
        }
        // Nhóm bi (nếu có) + số lỗi
        val decorate = group != null
        // Only the exact value "solid" gives the solid label; any other non-null group gets the
        // stripe label. A null group builds this text, but it is not shown because decorate is
        // false.
        val groupTxt = if (group == "solid") "● " + I18n.s.rackSolidShort else "◐ " + I18n.s.rackStripeShort
        // With foulLimit 3 and fouls 2, the argument is "2/3"; when foulLimit is 0 or below, it is
        // just "2".
        val foulTxt = String.format(I18n.s.rackFoulStatFmt, if (foulLimit > 0) "$fouls/$foulLimit" else fouls.toString())
        // Lỗi > 0 tô đỏ, chỉnh cho dễ đọc trên nền duoBg nếu có
        Text(
          (if (decorate) "$groupTxt · " else "") + foulTxt,
          color = if (fouls > 0) (duoBg?.let { readableOn(it, Color(0xFFDC2626)) } ?: Color(0xFFDC2626)) else subColor,
          fontSize = sSub, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 1,
          modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
        )
      }
      // Hàng nút phía dưới (nếu có)
      if (nutDuoi != null) {
        // The slot is drawn last, below all other content, aligned to the top-left.
        Box(Modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.TopStart) { nutDuoi() }
      }
    }
  }
}
