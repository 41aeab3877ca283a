/*
 * Shows a live camera and chooses how to play it. For a go2rtc URL, it first checks on the IO
 * dispatcher whether go2rtc answers; if so, it refreshes the learned direct URL, and if not, it
 * swaps in that learned URL. While a go2rtc URL is in use, it plays go2rtc's RTSP stream and polls
 * CameraPicture every 2 s, switching for good to the web page after 25 s without a picture.
 * rememberAppDangHien turns lifecycle events into a visible/background flag.
 */
package vn.bririnix.referee.ui.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.local.CameraFallback
import vn.bririnix.referee.data.local.CameraPicture

/**
 * Xem camera, tự chọn đường: URL go2rtc → phát thẳng luồng RTSP :8554 của go2rtc; RTSP không
 * có hình ≥25s → chuyển sang trang go2rtc ([CameraWebView]). go2rtc sập → URL trực tiếp đã học
 * ([CameraFallback]). URL khác → [RtspPlayer].
 */
@Composable
fun LiveCameraAuto(url: String, modifier: Modifier = Modifier, wantAudio: Boolean = false) {
    val ctx = LocalContext.current
    // Holds the URL actually played. It resets to url whenever url changes.
    var dung by remember(url) { mutableStateOf(url) }
    // Once set for a url, it never goes back to RTSP, because nothing clears it until url changes.
    var trangWeb by remember(url) { mutableStateOf(false) }
    LaunchedEffect(url) {
        if (!isWebRtcUrl(url)) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // go2rtc answering leaves dung unchanged. Only when it does not answer and a learned
            // URL exists does playback move off go2rtc.
            if (CameraFallback.go2rtcAlive(url)) CameraFallback.learn(ctx, url)
            else CameraFallback.urlFor(ctx, url)?.let { dung = it }
        }
    }
    val rtsp = if (isWebRtcUrl(dung)) go2rtcRtspFrom(dung) else null
    // Restarts whenever rtsp or trangWeb changes. Setting trangWeb ends the loop, because its
    // condition becomes false.
    LaunchedEffect(rtsp, trangWeb) {
        while (rtsp != null && !trangWeb) {
            delay(2_000)
            // The 25 s count is used only while CameraPicture reports that a view is active.
            if (CameraPicture.dangXem && CameraPicture.giayKhongHinh() >= 25) {
                CameraPicture.ghi("auto: rtsp ${CameraPicture.giayKhongHinh()}s khong hinh -> trang go2rtc")
                trangWeb = true
            }
        }
    }
    when {
        // Branch order matters: after trangWeb is set, the same go2rtc URL falls through to the
        // web view below.
        rtsp != null && !trangWeb -> RtspPlayer(rtsp, modifier, audio = wantAudio)
        isWebRtcUrl(dung) -> CameraWebView(dung, modifier, audioOn = wantAudio)
        else -> RtspPlayer(dung, modifier, audio = wantAudio)
    }
}

/** App đang hiện (lifecycle ≥ STARTED); xuống nền thì false. */
@Composable
fun rememberAppDangHien(): Boolean {
    val owner = LocalLifecycleOwner.current
    var hien by remember(owner) { mutableStateOf(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) }
    DisposableEffect(owner) {
        // Every lifecycle event recomputes the flag, so ON_STOP turns it false and ON_START turns
        // it true again.
        val o = LifecycleEventObserver { _, _ -> hien = owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
        owner.lifecycle.addObserver(o)
        // The observer is removed when the owner changes or the composable leaves, so no observer
        // stays on an old lifecycle.
        onDispose { owner.lifecycle.removeObserver(o) }
    }
    return hien
}

/** Ô đen thay khung camera khi app chạy nền. */
@Composable
fun ODenKhiNen(modifier: Modifier) { Box(modifier.background(Color.Black)) }
