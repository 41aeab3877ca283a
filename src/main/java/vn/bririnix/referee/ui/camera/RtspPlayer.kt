package vn.bririnix.referee.ui.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.ui.replay.LocalCameraZoom
import vn.bririnix.referee.ui.replay.zoomPanLayer

/**
 * Phát luồng camera IP.
 *  - HLS (.m3u8) và RTSP(S), còn lại phát dạng progressive.
 *  - [audio]=true → mở tiếng; false → luôn tắt.
 *  - LocalCameraZoom != null → cắt theo khung + lớp phóng/kéo theo cử chỉ.
 *  - LocalCameraZoom == null → video phát thẳng trong khung ô.
 */
@Composable
fun RtspPlayer(
    url: String,
    modifier: Modifier = Modifier,
    audio: Boolean = false,
) {
    // While the app is not visible, no player is created or kept. Returning here leaves
    // composition, so the DisposableEffect below releases any existing player.
    if (!rememberAppDangHien()) { ODenKhiNen(modifier); return }
    val ctx = LocalContext.current
    var trangThai by remember { mutableIntStateOf(0) }   // 0 đang kết nối · 1 đang xem · 2 lỗi
    var thongBaoLoi by remember { mutableStateOf("") }
    var thuLai by remember { mutableIntStateOf(0) }
    // A one-element array is used instead of Compose state so the player listener can read the
    // flag without recomposing. remember keeps the same array for the composable's lifetime.
    val daHuy = remember { BooleanArray(1) }             // dispose đã tới → bỏ mọi callback trễ

    val player = remember {
        // Bộ đệm mỏng tối đa: dựng xong tới đâu buffer tới đó, không đợi đệm.
        val buffer = DefaultLoadControl.Builder()
            .setBufferDurationsMs(200, 1000, 100, 200)
            .build()
        TaoPlayer.build(ctx) {   // camera = stream sống → giữ đệm thấp
            setLoadControl(buffer)
        }.apply {
            playWhenReady = true
            volume = if (audio) 1f else 0f
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (daHuy[0]) return
                    when (state) {
                        Player.STATE_BUFFERING -> trangThai = 0
                        Player.STATE_READY -> trangThai = 1
                        Player.STATE_ENDED -> {
                            trangThai = 2; thongBaoLoi = "Luồng camera ngừng gửi hình"
                            CameraPicture.mat("rtsp", "luong ket thuc (ENDED)")
                        }
                    }
                }
                override fun onPlayerError(error: PlaybackException) {
                    if (daHuy[0]) return
                    trangThai = 2; thongBaoLoi = error.errorCodeName
                    CameraPicture.mat("rtsp", error.errorCodeName)
                }
                override fun onVideoSizeChanged(size: VideoSize) {
                    if (!daHuy[0] && size.width > 0 && size.height > 0) {
                        CameraPicture.coHinh("rtsp", size.width, size.height)   // ghi kích thước khung
                    }
                }
            })
        }
    }
    // The player is remembered once, so the volume set at creation would go stale. This effect
    // keeps it in step when audio changes.
    LaunchedEffect(audio) { player.volume = if (audio) 1f else 0f }

    // Phiên xem hiện tại ("rtsp") — gắn thư mục + ghi số hiệu khung.
    val soHieuKhung = remember { longArrayOf(0L) }
    // soHieuKhung holds the id returned by batDauXem, and dongKhung closes it on dispose. If url changes,
    // a new id replaces the old one, and only the last id is closed.
    LaunchedEffect(url) { CameraPicture.ganThuMuc(ctx); soHieuKhung[0] = CameraPicture.batDauXem("rtsp") }

    // Nạp luồng; nạp lại mỗi khi `thuLai` tăng.
    LaunchedEffect(url, thuLai) {
        // A blank URL leaves state at 0, so the connecting text stays shown and no retry starts.
        if (url.isBlank()) return@LaunchedEffect
        if (thuLai > 0) CameraPicture.ghi("rtsp thu lai lan $thuLai")
        trangThai = 0
        try { player.setMediaSource(buildSource(url)); player.prepare(); player.play() }
        catch (e: Throwable) { trangThai = 2; thongBaoLoi = e.message ?: "URL không hợp lệ" }
    }
    LaunchedEffect(trangThai) {
        // Recovery is a loop. Any error or ENDED sets state 2, then 5s later thuLai increments,
        // the load effect sets state back to 0, and so on. There is no retry limit.
        if (trangThai == 2) { delay(5_000); thuLai++ }   // lỗi → 5s sau thử lại
    }

    // Đồng hồ báo-cáo mỗi 5s: đang phát thật + có hình + khung hình TIẾN lên → cập nhật kích
    // thước; nếu khung hình ĐỨNG IM liên tục mà không báo lỗi → ghi reason "khung hinh dung im".
    // Khung tiến = đồng hồ phát tiến giữa 2 lần đọc; ~15s dừng hình thì buộc dựng lại luồng
    // bằng cách bump `thuLai`.
    LaunchedEffect(url) {
        var khungDung = 0
        var lanTruoc = -1L
        while (true) {
            val size = player.videoSize
            val viTri = player.currentPosition
            // A frame counts as advancing only when currentPosition grew since the previous 5s
            // tick. The first tick has no baseline (-1) and is never counted as frozen.
            val tien = lanTruoc >= 0L && viTri > lanTruoc   // lần đầu chưa có mốc → chưa tính là tiến
            when {
                player.isPlaying && size.width > 0 && tien -> {
                    CameraPicture.coHinh("rtsp", size.width, size.height)
                    khungDung = 0
                }
                // While trangThai is 2 the retry in the effect above already owns recovery, so the
                // frozen counter resets instead of adding a second retry.
                lanTruoc < 0L || tien || trangThai == 2 -> khungDung = 0   // chưa có mốc, đang tiến hoặc offline → reset
                else -> {                                                  // khung hình đứng im
                    CameraPicture.mat("rtsp", "khung hinh dung im")
                    // Three frozen ticks at 5s each is about 15s with no picture and no error.
                    // Bumping thuLai reruns the load effect, which rebuilds the source without
                    // waiting for the player to report failure.
                    if (++khungDung >= 3 && url.isNotBlank()) {
                        CameraPicture.ghi("rtsp dung hinh ~15s khong bao loi -> dung lai luong")
                        thuLai++; khungDung = 0
                    }
                }
            }
            lanTruoc = viTri
            delay(5_000)
        }
    }
    // Setting daHuy before release() makes any listener callback that still arrives afterwards
    // return early, so it never writes Compose state or CameraPicture records for a closed view.
    DisposableEffect(Unit) { onDispose { daHuy[0] = true; CameraPicture.dongKhung(soHieuKhung[0]); player.release() } }

    // Pinch-zoom: có zoom → cắt theo khung + lớp phóng/kéo; PlayerView dựng theo cờ bamZoom.
    val zoomState = LocalCameraZoom.current
    // This flag is captured once by the AndroidView factory. A later change in LocalCameraZoom
    // affects the modifiers but not the view that was already built.
    val bamZoom = zoomState != null
    Box(
        modifier.background(Color.Black)
            .then(if (zoomState != null) Modifier.clipToBounds() else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        AndroidView(
            modifier = Modifier.fillMaxSize()
                .then(if (zoomState != null) Modifier.zoomPanLayer(zoomState) else Modifier),
            factory = { c -> TaoPlayer.view(c, bamZoom).apply { this.player = player; useController = false } },
        )
        when (trangThai) {
            0 -> Text("📷 Đang kết nối camera…", color = Color(0xFFCBD5E1), fontSize = 14.sp)
            2 -> Text(
                "⚠ Không kết nối được camera\n$thongBaoLoi\nĐang thử lại…",
                color = Color(0xFFFCA5A5), fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.padding(12.dp),
            )
        }
    }
}

/** Chọn nguồn media theo loại URL: RTSP(S) → RtspMediaSource, còn lại → HLS (m3u8) / Progressive. */
private fun buildSource(url: String): MediaSource {
    val item = MediaItem.fromUri(url)
    val httpFactory = DefaultHttpDataSource.Factory()
        .setAllowCrossProtocolRedirects(true)
        .setConnectTimeoutMs(8_000).setReadTimeoutMs(8_000)   // rớt mạng → báo lỗi sau ~8s
    return when {
        url.startsWith("rtsp", ignoreCase = true) ->
            RtspMediaSource.Factory()
                .setForceUseRtpTcp(true)    // ép RTP qua TCP
                .setTimeoutMs(8_000)
                .createMediaSource(item)
        url.contains(".m3u8", ignoreCase = true) ->
            HlsMediaSource.Factory(httpFactory).createMediaSource(item)
        else -> ProgressiveMediaSource.Factory(httpFactory).createMediaSource(item)
    }
}
