package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.runtime.MutableState

import vn.bririnix.referee.data.local.CameraFallback

/** Thử go2rtc; còn sống thì học URL, sập thì tra URL trực tiếp đã học được (IO-bound). */
internal fun checkCameraFallback(url: String, ctx: Context, camFallbackUrlState: MutableState<String?>) {
    // go2rtc không lên → dùng URL trực tiếp đã học được (nếu có)
    if (CameraFallback.go2rtcAlive(url)) CameraFallback.learn(ctx, url)
    else CameraFallback.urlFor(ctx, url)?.let { camFallbackUrlState.value = it }
}
