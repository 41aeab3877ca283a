package vn.bririnix.referee.ui.replay

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.input.pointer.pointerInput

/**
 * The default is null, so any reader of this local must handle there being no provided state.
 */
val LocalCameraZoom = staticCompositionLocalOf<ZoomPanState?> { null }

@Composable
fun rememberZoomPan(): ZoomPanState = remember { ZoomPanState() }

/** Tầng cử chỉ — double-tap, tap đơn, pinch + kéo; pinch/kéo bắt ở pass Initial. */
fun Modifier.zoomPanGestures(
    st: ZoomPanState,
    enabled: Boolean = true,
    maxScale: Float = 5f,
    onActivity: (() -> Unit)? = null,
    /** true (mặc định): tap gọi onTap cả khi đang phóng to. false: khi đang
     *  phóng to thì tap không gọi onTap. */
    tapKhiPhong: Boolean = true,
    /** Tap đơn (tuỳ chọn). */
    onTap: (() -> Unit)? = null,
): Modifier = if (!enabled) this else pointerInput(st, maxScale) {
    // Double-tap: phóng to quanh điểm chạm hoặc trả về 100%; tap đơn: gọi onTap.
    detectTapGestures(
        onDoubleTap = { p -> onActivity?.invoke(); st.chamHaiLan(p, size.width, size.height, maxScale) },
        onTap = { if (tapKhiPhong || !st.zoomed) onTap?.invoke() },
    )
}.pointerInput(st, maxScale) {
    awaitEachGesture {
        // Unconsumed is not required and the Initial pass is used, so a down already taken by the
        // tap detector or by a child still starts this gesture.
        awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        var dangXuLy = false
        // The pan total only grows while one finger drags a zoomed view, and it is compared
        // against touch slop before the drag counts.
        var panCanh = Offset.Zero                 // pan đã tích — sàn TOUCH_SLOP 1 ngón
        val slop = viewConfiguration.touchSlop
        fun nhieuHon1(e: PointerEvent) = e.changes.count { it.pressed } > 1
        do {
            val ev = awaitPointerEvent(PointerEventPass.Initial)
            // calculateZoom gives 1 for a single finger, so one-finger drags change only the
            // offset.
            val zoom = ev.calculateZoom()         // = 1 coi như không đổi
            val pan = ev.calculatePan()
            if (!dangXuLy) {
                if (nhieuHon1(ev)) {
                    // After two fingers have been seen, the gesture stays active even if it drops
                    // back to one finger.
                    dangXuLy = true               // đủ hai ngón → pinch, từ đó xử lý luôn
                } else if (st.zoomed) {
                    // Một ngón khi đang phóng to: pan đã tích phải vượt slop mới
                    // tính là kéo khung nhìn.
                    panCanh += pan
                    // Below slop, an unzoomed single-finger drag is never handled here, which
                    // leaves it for taps and for the content underneath.
                    if (panCanh.getDistance() > slop) dangXuLy = true
                    else continue
                } else continue
            }
            // The centroid comes from the previous positions, so the zoom anchor is where the
            // fingers were before this event moved them.
            val tam = ev.calculateCentroid(useCurrent = false)
            // Events with no change are skipped, so onActivity does not fire while the fingers
            // rest.
            if ((zoom != 1f || pan != Offset.Zero) && tam.isSpecified) {
                onActivity?.invoke()
                st.chum(tam, pan, zoom, size.width, size.height, maxScale)
            }
            // Chỉ tiêu thụ ngón đã dịch chuyển.
            ev.changes.forEach { ch -> if (ch.positionChanged()) ch.consume() }
        } while (ev.changes.any { it.pressed })
    }
}

/** Tầng vẽ — chỉ áp phép biến đổi. */
fun Modifier.zoomPanLayer(st: ZoomPanState) = graphicsLayer {
    scaleX = st.scale
    scaleY = st.scale
    translationX = st.ox
    translationY = st.oy
}

/** Gộp cả hai tầng. */
fun Modifier.zoomPan(
    st: ZoomPanState, enabled: Boolean = true, maxScale: Float = 5f,
    onActivity: (() -> Unit)? = null, onTap: (() -> Unit)? = null,
) = this
    .zoomPanGestures(st, enabled, maxScale, onActivity, tapKhiPhong = false, onTap = onTap)
    .zoomPanLayer(st)
