/*
 * Fills a box with the setup screen's camera area. It shows one of three things: a title while a
 * review is open, a live or delayed player with delay chips, or a strip when there is no camera.
 * The caller owns every state holder. This code reads them and writes back through callbacks.
 * Picking a delay saves it to Prefs and increments camKey, which makes key() throw away and
 * rebuild the player.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.camera.CameraWebView
import vn.bririnix.referee.ui.camera.DelayedCameraView
import vn.bririnix.referee.ui.camera.NoCameraStrip
import vn.bririnix.referee.ui.camera.RtspPlayer
import vn.bririnix.referee.ui.camera.go2rtcRtspFrom
import vn.bririnix.referee.ui.camera.isWebRtcUrl
import vn.bririnix.referee.ui.camera.DelayChipsRow
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.scorepad.PadButtons

/**
 * Only callbacks write state here. showWizard and camHidden are only ever set to true, never back
 * to false.
 */
@Composable
internal fun BoxScope.CameraZoomContent(
    hasCamera: Boolean,
    cameraAudioOn: Boolean,
    ctx: Context,
    rec: State<LocalRecorder.Status>,
    recSec: Int,
    reviewAt: MutableState<Long?>,
    camKey: MutableIntState,
    delaySec: MutableIntState,
    camUrl: MutableState<String>,
    reviewStartMs: MutableState<Long>,
    reviewAnchor: MutableState<Long>,
    reviewEdge: MutableState<Long>,
    showWizard: MutableState<Boolean>,
    camHidden: MutableState<Boolean>,
) {
    // Branches are tried in order, so an open review wins over the player. With no camera and
    // camHidden true, nothing is drawn.
    when {
        // While reviewAt holds a value, no player is composed, so the stream is not played during
        // review.
        hasCamera && reviewAt.value != null -> {
            Text(
                I18n.s.rvTitle, color = Color(0xFFE2E8F0),
                fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
        }

        // The review callback is passed only while recording with a session id. The wizard
        // callback is passed only when not recording. Each is null otherwise.
        hasCamera -> {
            // Player được dựng lại mỗi khi camKey hoặc độ trễ đổi.
            key(camKey.intValue, delaySec.intValue) {
                // The same fill modifier is shared by whichever player is chosen below.
                val boxMod = Modifier.fillMaxSize()
                // Xem trễ chỉ khi đang ghi (phải có sessionId).
                val sessionId = rec.value.sessionId
                // All three conditions must hold. For example, a 5-second delay while not
                // recording falls through to the live stream.
                if (delaySec.intValue > 0 && rec.value.recording && sessionId != null)
                    DelayedCameraView(sessionId, delaySec.intValue, boxMod)
                else {
                    // URL go2rtc -> RTSP cho player native; WebRTC -> WebView; còn lại phát thẳng.
                    val f = go2rtcRtspFrom(camUrl.value)
                    // A go2rtc-derived RTSP address takes precedence over the WebRTC check on the
                    // raw URL.
                    if (f != null) RtspPlayer(f, boxMod, cameraAudioOn)
                    else if (isWebRtcUrl(camUrl.value)) CameraWebView(camUrl.value, boxMod)
                    else RtspPlayer(camUrl.value, boxMod, cameraAudioOn)
                }
            }
            // Chọn độ trễ (0 = trực tiếp). Đổi -> lưu Prefs + tăng camKey để dựng lại player.
            DelayChipsRow(
                delaySec.intValue, LocalRecorder.mp4UrlFrom(camUrl.value) != null,
                { v ->
                    delaySec.intValue = v; Prefs.saveCameraDelay(ctx, v); camKey.intValue += 1
                },
                null,
                Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp),
                if (rec.value.recording && rec.value.sessionId != null)
                    { { openReview(recSec, rec, delaySec, reviewStartMs, reviewAnchor, reviewEdge, reviewAt) } } else null,
                if (!rec.value.recording) { { showWizard.value = true } } else null,
                buttons = PadButtons.ToiGian,
            )
        }

        // Once camHidden is set here, this branch stops matching and the strip disappears.
        !camHidden.value -> {
            // Không có camera -> dải thay thế: mở wizard cài đặt hoặc ẩn hẳn.
            NoCameraStrip({ showWizard.value = true }, { camHidden.value = true }, Modifier.fillMaxSize())
        }
    }

}
