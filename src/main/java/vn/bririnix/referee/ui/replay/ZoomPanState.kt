package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Trạng thái pinch-zoom + kéo: hệ số phóng và độ dịch (px).
 */
class ZoomPanState {
    var scale by mutableFloatStateOf(1f)
    var ox by mutableFloatStateOf(0f)   // dịch theo px
    var oy by mutableFloatStateOf(0f)

    /**
     * Scales up to 1.02 count as unzoomed, which absorbs pinch jitter near 100%.
     */
    val zoomed get() = scale > 1.02f

    fun reset() { scale = 1f; ox = 0f; oy = 0f }

    fun clamp(w: Int, h: Int) {
        // Không cho trôi khỏi mép: scale s thì dịch tối đa (s−1)/2 mỗi hướng.
        val mx = ((scale - 1f).coerceAtLeast(0f) * w) / 2f
        val my = ((scale - 1f).coerceAtLeast(0f) * h) / 2f
        ox = ox.coerceIn(-mx, mx)
        oy = oy.coerceIn(-my, my)
    }

    fun chum(tam: Offset, keo: Offset, heSo: Float, w: Int, h: Int, maxScale: Float) {
        // Bỏ qua khi tâm không xác định hoặc hệ số/kéo là NaN, để NaN không
        // lan vào scale/ox/oy.
        if (!tam.isSpecified || heSo.isNaN() || keo.x.isNaN() || keo.y.isNaN()) return
        val cu = scale
        val moi = (cu * heSo).coerceIn(1f, maxScale)
        // Below the threshold, offsets are cleared too, so no small leftover pan remains at 1×.
        if (moi <= 1.02f) { reset(); return }
        // Vị trí ngón so với tâm hộp; gỡ phần ảnh (đã zoom) khỏi ox cũ/scale cũ
        // rồi dựng lại ở scale mới → zoom quanh điểm ngón, rồi cộng kéo.
        val dx = tam.x - w / 2f
        val dy = tam.y - h / 2f
        // With scale going from 2 to 3, k is 1.5, and the content point under the finger stays
        // fixed.
        val k = moi / cu
        ox = dx - (dx - ox) * k + keo.x
        oy = dy - (dy - oy) * k + keo.y
        scale = moi
        clamp(w, h)
    }

    /** Double-tap: zoom 2.5× quanh điểm chạm, hoặc trả về 100%. */
    fun chamHaiLan(p: Offset, w: Int, h: Int, maxScale: Float) {
        if (zoomed) { reset(); return }
        scale = 2.5f.coerceAtMost(maxScale)
        // A tap 100 px right of centre at 2.5× gives ox = -250, before clamping.
        ox = -(p.x - w / 2f) * scale
        oy = -(p.y - h / 2f) * scale
        clamp(w, h)
    }
}
