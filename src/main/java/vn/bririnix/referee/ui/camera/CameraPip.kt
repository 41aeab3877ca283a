package vn.bririnix.referee.ui.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.min
import kotlin.math.roundToInt
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.live.QrImage
import vn.bririnix.referee.ui.replay.LocalCameraZoom
import vn.bririnix.referee.ui.replay.ZoomPanState
import vn.bririnix.referee.ui.replay.rememberZoomPan
import vn.bririnix.referee.ui.replay.zoomPanGestures

// ─────────────────────────────────────────────────────────────────────────────
//  Camera PiP — camera nhỏ nổi trên màn hình điều khiển trận đấu.
//  Kéo thả được bằng tay cầm, chạm camera thì hiện thanh trượt kích thước.
//  Nút [▁] thu nhỏ thành vòng tròn nổi, chạm lại để mở.
// ─────────────────────────────────────────────────────────────────────────────

// Đã hiện chỉ dẫn zoom ở khung thường trong phiên này.
private var daGoiYOThuong = false

/** Đọc vị trí-kích thước PiP từ Prefs và ghi lại mỗi khi đổi. */
@Composable
fun rememberCameraPipState(): CameraPipState {
    val ctx = LocalContext.current
    val st = remember {
        val p = Prefs.load(ctx)
        CameraPipState().apply {
            // Only 0 means Float; any other stored value is read as Inline, matching the 0/1
            // written by savePip.
            layout = if (p.pipLayout == 0) PipLayout.Float else PipLayout.Inline
            // An out-of-range ordinal falls back to BottomEnd instead of throwing. The ordinal
            // order of PipCorner is persisted, so reordering the enum remaps corners that are
            // already saved.
            corner = PipCorner.entries.getOrElse(p.pipCorner) { PipCorner.BottomEnd }
            // This uses the same range as the size slider (0.5f..2.5f), so a corrupt or older
            // stored value cannot make the PiP unusably small or huge.
            size = p.pipSize.coerceIn(0.5f, 2.5f)
            // Zoom is still saved below, but it is not read back here. So a stored zoom never
            // survives a rebuild of this state.
            zoom = 1f // mỗi lần dựng lại bắt đầu từ 1.0x
        }
    }
    // This is keyed on all four fields, so any change writes to Prefs again, including every small
    // step while the size slider is dragged. The save also runs once on first composition with the
    // loaded values.
    LaunchedEffect(st.layout, st.corner, st.size, st.zoom) {
        Prefs.savePip(
            ctx,
            st.corner.ordinal,
            if (st.layout == PipLayout.Float) 0 else 1,
            st.size,
            st.zoom,
        )
    }
    return st
}

@Composable
fun CameraPipOverlay(
    st: CameraPipState,
    /** Khung camera dùng chung, do màn trận truyền vào; mọi chế độ (nổi/giữa/toàn màn) dùng cùng nội dung này. */
    cameraContent: @Composable (Modifier) -> Unit,
    onSettings: () -> Unit,
    onRefresh: () -> Unit,
    onQrOpen: (() -> Unit)? = null, // mở overlay mã QR
) {
    // Fullscreen is checked before layout and minimized, so it takes over whether the PiP is
    // floating, inline or collapsed.
    if (st.fullscreen) {
        FullscreenCamera(st, cameraContent)
        return
    }
    // Mode 'giữa' đã nằm trong bảng điều khiển — không vẽ cục nổi.
    if (st.layout != PipLayout.Float) return
    // Ẩn thanh điều khiển sau một lúc rảnh, tránh chắn màn; chạm camera để hiện lại.
    LaunchedEffect(st.showControls) { if (st.showControls) { delay(8000); st.showControls = false } }

    if (st.minimized) {
        MinimizedBubble(st)
    } else {
        FloatingPip(st, cameraContent, onSettings, onRefresh, onQrOpen)
    }
}

@Composable
private fun FloatingPip(
    st: CameraPipState,
    cameraContent: @Composable (Modifier) -> Unit,
    onSettings: () -> Unit,
    onRefresh: () -> Unit,
    onQrOpen: (() -> Unit)? = null,
) {
    val cfg = LocalConfiguration.current
    val density = LocalDensity.current
    val screenW = cfg.screenWidthDp.dp
    val screenH = cfg.screenHeightDp.dp
    val margin = 8.dp
    val barH = 52.dp // chừa khoảng trên đầu màn
    val pipW = when {
        cfg.screenWidthDp >= 1200 -> 260.dp
        cfg.screenWidthDp >= 600 -> 200.dp
        else -> 150.dp
    } * st.size
    // The height is fixed at 16:9 from the width. For example, on a 600–1199 dp screen at size
    // 1.5, pipW = 300 dp and pipH = 168.75 dp.
    val pipH = pipW * 9f / 16f
    // The 22 dp and 30 dp here must match the drag-handle height and the row height. baseY and the
    // snap centre use totalH, so a mismatch shifts the PiP off its corner. The sliders row is not
    // counted, so it can extend below the screen when it is shown.
    val totalH = pipH + 22.dp + 30.dp // camera + tay cầm kéo + hàng nút

    var drag by remember { mutableStateOf(Offset.Zero) }

    // Vị trí neo gốc theo góc, rồi cộng thêm lúc kéo.
    val baseX = when (st.corner) {
        PipCorner.TopStart, PipCorner.BottomStart -> margin
        else -> (screenW - pipW - margin).coerceAtLeast(margin)
    }
    val baseY = when (st.corner) {
        PipCorner.TopStart, PipCorner.TopEnd -> barH
        else -> (screenH - totalH - margin).coerceAtLeast(barH)
    }
    val offX = with(density) { baseX.toPx() } + drag.x
    val offY = drag.y + with(density) { baseY.toPx() }

    Box(
        modifier = Modifier
            .offset { IntOffset(offX.roundToInt(), offY.roundToInt()) }
            .width(pipW)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.Black)
            .border(2.dp, Color(0x33FFFFFF), RoundedCornerShape(10.dp))
    ) {
        Column {
            // Tay cầm kéo PiP — chỉ dải nhỏ này nhận kéo để camera vẫn chạm mở thanh điều khiển.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(22.dp)
                    .background(Color(0xCC000000))
                    .pointerInput(st.corner, pipW) {
                        detectDragGestures(
                            onDragEnd = {
                                // Thả ra thì dính về góc gần tâm PiP nhất.
                                val cx = with(density) { baseX.toPx() } + drag.x + with(density) { pipW.toPx() } / 2f
                                val cy = with(density) { baseY.toPx() } + drag.y + with(density) { totalH.toPx() } / 2f
                                val scx = with(density) { screenW.toPx() } / 2f
                                val scy = with(density) { screenH.toPx() } / 2f
                                st.corner = when {
                                    // Snapping compares the PiP centre with the screen centre.
                                    // Ties (exactly on the centre line) go to the End/Bottom side.
                                    cx < scx && cy < scy -> PipCorner.TopStart
                                    cx >= scx && cy < scy -> PipCorner.TopEnd
                                    cx < scx -> PipCorner.BottomStart
                                    else -> PipCorner.BottomEnd
                                }
                                drag = Offset.Zero
                            },
                            onDrag = { change, amount ->
                                change.consume(); drag += amount
                            },
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                Box(Modifier.width(36.dp).height(3.dp).clip(RoundedCornerShape(2.dp)).background(Color(0x80FFFFFF)))
            }
            // Camera — chạm bật/tắt thanh trượt bên dưới.
            KhungCameraZoom(
                zp = st.zp,
                modifier = Modifier.fillMaxWidth().height(pipH).background(Color.Black),
                onTap = { st.showControls = !st.showControls },
            ) { cameraContent(Modifier.fillMaxSize()) }
            // Thanh trượt kích thước (chỉ khi mở) + hàng nút và nút thu gọn nằm trong PiP, dưới camera.
            if (st.showControls) SlidersRow(st)
            Row(verticalAlignment = Alignment.CenterVertically) {
                CameraControlBar(st, onSettings, onRefresh, canFloat = true, modifier = Modifier.weight(1f), onQr = onQrOpen)
                // Nút thu gọn (▁) dính ngay hàng nút.
                Box(Modifier.background(BAR).padding(top = 3.dp, end = 4.dp, bottom = 3.dp), contentAlignment = Alignment.TopStart) {
                    PipBtn("▁") { st.minimized = true }
                }
            }
        }
    }
}

private val BAR = Color(0xE6000000)
private val BTN_TXT = Color(0xFFE2E8F0)

/** Thanh trượt chỉnh cỡ PiP. */
@Composable
private fun SlidersRow(st: CameraPipState) {
    Column(Modifier.fillMaxWidth().background(BAR).padding(horizontal = 8.dp, vertical = 2.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Cỡ", Modifier.width(38.dp), color = BTN_TXT, fontSize = 13.sp)
            Slider(
                value = st.size,
                onValueChange = { st.size = it },
                modifier = Modifier.height(44.dp),
                valueRange = 0.5f..2.5f,
                steps = 19,
            )
        }
    }
}

/** Nút của hàng điều khiển, tối thiểu 46dp để dễ bấm. */
@Composable
private fun PipBtn(label: String, onClick: () -> Unit) {
    // Có chữ đi kèm thì chừa chỗ ngang.
    val wide = label.length > 3
    Box(
        Modifier.heightIn(min = 46.dp).widthIn(min = 46.dp)
            .clip(RoundedCornerShape(10.dp)).background(Color(0x40FFFFFF)).clickable(onClick = onClick)
            .padding(horizontal = if (wide) 10.dp else 0.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = BTN_TXT, fontSize = if (wide) 15.sp else 20.sp, softWrap = false, maxLines = 1) }
}

/** Khi đã thu gọn: chỉ hiện cục tròn nhỏ; chạm để mở lại. */
@Composable
private fun MinimizedBubble(st: CameraPipState) {
    val cfg = LocalConfiguration.current
    val screenW = cfg.screenWidthDp.dp
    val screenH = cfg.screenHeightDp.dp
    val margin = 8.dp
    val size = 64.dp
    val offX = when (st.corner) {
        PipCorner.TopStart, PipCorner.BottomStart -> margin
        else -> screenW - size - margin
    }
    val offY = when (st.corner) {
        PipCorner.TopStart, PipCorner.TopEnd -> 52.dp // chừa khoảng trên đầu màn
        else -> screenH - size - margin
    }
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .offset { IntOffset(with(density) { offX.toPx() }.roundToInt(), with(density) { offY.toPx() }.roundToInt()) }
            .size(size)
            .clip(CircleShape)
            .background(Color(0xCC000000))
            .clickable { st.minimized = false },
        contentAlignment = Alignment.Center,
    ) { Text("📹", fontSize = 28.sp) }
}

@Composable
private fun FullscreenCamera(st: CameraPipState, cameraContent: @Composable (Modifier) -> Unit) {
    // Nút đóng = thoát toàn màn về như cũ.
    CameraFullscreenOverlay(cameraContent) { st.exitFullscreen() }
}

/** Camera phủ toàn màn + hai ngón tay phóng/kéo + nút ✕. */
@Composable
fun CameraFullscreenOverlay(cameraContent: @Composable (Modifier) -> Unit, onClose: () -> Unit) {
    // This uses its own zoom state, not st.zp, so zoom set in fullscreen is dropped on close and
    // never leaks into the small frame.
    val zp = rememberZoomPan()
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            // Nuốt mọi chạm để không lọt xuống màn bên dưới.
            .pointerInput(Unit) { awaitPointerEventScope { awaitPointerEvents() } },
    ) {
        KhungCameraZoom(
            zp = zp,
            modifier = Modifier.fillMaxSize(),
            chipTo = true,
            goiY = true,
        ) { cameraContent(Modifier.fillMaxSize()) }
        // Nút đóng to, dễ bấm.
        Text(
            "✕ Đóng",
            Modifier.align(Alignment.TopEnd).padding(12.dp).clip(RoundedCornerShape(8.dp))
                .background(Color(0x99000000)).clickable(onClick = onClose)
                .padding(horizontal = 28.dp, vertical = 16.dp),
            color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Khung camera: khi [zoomable] thì hai ngón tay phóng/kéo, không thì chạm gọi [onTap].
 * Đang phóng thì hiện nhãn mức phóng (chạm để về 1x). [goiY] bật chỉ dẫn zoom, tự ẩn sau 6 giây;
 * ở khung thường chỉ hiện một lần mỗi phiên. [chipTo] dùng cỡ chữ và lề lớn cho toàn màn.
 */
@Composable
fun KhungCameraZoom(
    zp: ZoomPanState,
    modifier: Modifier = Modifier,
    zoomable: Boolean = true,
    onTap: (() -> Unit)? = null,
    chipTo: Boolean = false,
    goiY: Boolean = false,
    alignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit,
) {
    // The hint shows at most once per process in small frames, because daGoiYOThuong is a
    // top-level var that outlives recomposition. Fullscreen (chipTo) frames ignore that flag and
    // always show the hint when goiY is set.
    var hienGoiY by remember { mutableStateOf(goiY && (chipTo || !daGoiYOThuong)) }
    LaunchedEffect(Unit) {
        if (hienGoiY) {
            // The flag is set before the delay, so a frame that leaves composition during the 6 s
            // still counts as having shown the hint.
            if (!chipTo) daGoiYOThuong = true
            delay(6000)
            hienGoiY = false
        }
    }
    Box(
        modifier = modifier
            .clipToBounds()
            .then(
                when {
                    // When zoomable, the tap goes through zoomPanGestures so it does not compete
                    // with pinch detection. A plain clickable is used only when zooming is off.
                    zoomable -> Modifier.zoomPanGestures(zp, onTap = onTap)
                    onTap != null -> Modifier.clickable(onClick = onTap)
                    else -> Modifier
                }
            ),
        contentAlignment = alignment,
    ) {
        // Content only sees a zoom state while zooming is enabled. During review, LocalCameraZoom
        // is null.
        CompositionLocalProvider(LocalCameraZoom provides (if (zoomable) zp else null)) {
            content()
        }
        // The zoom chip takes priority over the hint; both are never shown at once.
        if (zoomable && zp.zoomed) {
            Text(
                "🔎 %.1fx  ·  1x".format(zp.scale),
                Modifier.align(if (chipTo) Alignment.TopCenter else Alignment.TopEnd)
                    .padding(top = if (chipTo) 12.dp else 6.dp, end = if (chipTo) 0.dp else 6.dp)
                    .clip(RoundedCornerShape(8.dp)).background(Color(0xAA000000))
                    .clickable { zp.reset() }
                    .padding(horizontal = if (chipTo) 20.dp else 10.dp, vertical = if (chipTo) 14.dp else 6.dp),
                color = Color(0xFFFACC15), fontSize = if (chipTo) 20.sp else 14.sp, fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        } else if (zoomable && hienGoiY) {
            Text(
                I18n.s.camZoomHint,
                Modifier.align(Alignment.TopCenter)
                    .padding(start = 8.dp, top = if (chipTo) 16.dp else 34.dp, end = 8.dp)
                    .clip(RoundedCornerShape(10.dp)).background(Color(0xAA000000))
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = Color.White, fontSize = if (chipTo) 16.sp else 13.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, maxLines = 3,
            )
        }
    }
}

/** Camera nằm giữa bảng điều khiển; chạm camera để ẩn/hiện hàng nút. Khi đang xem lại thì không phóng được. */
@Composable
fun CameraInline(
    st: CameraPipState,
    cameraContent: @Composable (Modifier) -> Unit,
    onSettings: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    qrUrl: String? = null,
    onQrOpen: (() -> Unit)? = null,
    delaySec: Int = 0,
    qrMode: String = "mini",
    reviewing: Boolean = false,
) {
    BoxWithConstraints(
        modifier.clip(RoundedCornerShape(10.dp)).background(Color.Black)
            .border(2.dp, Color(0xFFCBD5E1), RoundedCornerShape(10.dp)),
    ) {
        // A blank URL or qrMode "off" removes the QR button entirely, not just disables it.
        val showQr = !qrUrl.isNullOrBlank() && qrMode != "off"
        var hienThanh by remember { mutableStateOf(true) }
        // Same 8 s auto-hide as the floating bar, but the state is kept locally, so inline and
        // floating visibility are independent.
        LaunchedEffect(hienThanh) { if (hienThanh) { delay(8000); hienThanh = false } }
        Column(Modifier.fillMaxSize()) {
            KhungCameraZoom(
                zp = st.zp,
                modifier = Modifier.fillMaxWidth().weight(1f),
                zoomable = !reviewing,
                onTap = { hienThanh = !hienThanh },
                goiY = true,
            ) {
                Box(Modifier.fillMaxSize()) {
                    cameraContent(Modifier.fillMaxSize())
                    // Nhãn độ trễ chỉ hiện khi đang xem lại.
                    if (reviewing && delaySec > 0) {
                        Text(
                            "Delay " + delaySec + "s",
                            color = Color(0xFFFFC857), fontSize = 12.sp, fontWeight = FontWeight.Black,
                            modifier = Modifier.align(Alignment.TopStart).padding(start = 6.dp, top = 4.dp)
                                .clip(RoundedCornerShape(8.dp)).background(Color(0xB3000000))
                                .padding(horizontal = 8.dp, vertical = 3.dp),
                        )
                    }
                }
            }
            if (hienThanh) {
                CameraControlBar(st, onSettings, onRefresh, true, onQr = if (showQr) onQrOpen else null)
            }
        }
    }
}

/** Hàng nút camera: toàn màn, tải lại, cài đặt, mã QR (nếu có), về 'giữa' (khi đang nổi). Khung rộng thì kèm chữ. */
@Composable
fun CameraControlBar(
    st: CameraPipState,
    onSettings: () -> Unit,
    onRefresh: () -> Unit,
    canFloat: Boolean,
    modifier: Modifier = Modifier,
    onQr: (() -> Unit)? = null,
) {
    BoxWithConstraints(modifier.fillMaxWidth().background(BAR).padding(horizontal = 4.dp, vertical = 3.dp)) {
        // At 300 dp or wider, the labelled buttons show their text as well; narrower bars show
        // icons only.
        val rong = maxWidth >= 300.dp
        fun lbl(icon: String, text: String) = if (rong) "$icon $text" else icon
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PipBtn(lbl("📺", "To")) { st.enterFullscreen() }
            PipBtn("🔄") { onRefresh() }
            PipBtn("⚙️") { onSettings() }
            if (onQr != null) {
                PipBtn("📱") { onQr() }
            }
            // canFloat alone is not enough; the "Giữa" button appears only while the layout is
            // actually Float.
            if (canFloat && st.layout == PipLayout.Float) {
                Spacer(Modifier.width(14.dp))
                PipBtn(lbl("🔲", "Giữa")) { st.layout = PipLayout.Inline }
            }
        }
    }
}

/** Phủ toàn màn mã QR của trận; chạm bất kỳ đâu để đóng. */
@Composable
fun MatchQrOverlay(url: String, onClose: () -> Unit) {
    Box(
        Modifier.fillMaxSize().background(Color(0xEB0F172A)).clickable(onClick = onClose),
        contentAlignment = Alignment.Center,
    ) {
        val cfg = LocalConfiguration.current
        // The QR takes 60% of the height or 70% of the width, whichever is smaller, clamped to
        // 160–520 dp. For example, on a 800×1280 dp screen: min(480, 896) = 480.
        val qrSize = min(cfg.screenHeightDp * 6 / 10, cfg.screenWidthDp * 7 / 10).coerceIn(160, 520)
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "📱 " + url.substringAfter("://").substringBefore('/'),
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black,
            )
            Box(
                Modifier.padding(top = 10.dp).clip(RoundedCornerShape(14.dp)).background(Color.White)
                    .padding(10.dp)
            ) {
                QrImage(url, qrSize)
            }
            Text(url, Modifier.padding(top = 10.dp), color = Color(0xFF94A3B8), fontSize = 13.sp)
        }
    }
}
