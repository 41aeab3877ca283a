package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.bririnix.referee.ui.camera.isWebRtcUrl

/**
 * Xóa URL dự phòng, rồi với URL camera WebRTC thì kiểm go2rtc / URL trực tiếp
 * đã học trên Dispatchers.IO.
 */
internal suspend fun startCameraFallbackCheck(
    camFallbackUrlState: MutableState<String?>,
    scorepad: State<ScorepadState>,
    ctx: Context,
) {
    // Cleared first so a fallback URL found for a previous camera never survives a camera change
    // or a non-WebRTC URL.
    camFallbackUrlState.value = null
    val url = scorepad.value.cameraUrl
    // Blank or non-WebRTC URLs skip the IO check entirely.
    if (url.isBlank() || !isWebRtcUrl(url)) return
    withContext(Dispatchers.IO) { checkCameraFallback(url, ctx, camFallbackUrlState) }
}
