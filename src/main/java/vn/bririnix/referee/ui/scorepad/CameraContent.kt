/*
 * Renders the scorepad's camera area as one composable that draws from state holders owned by the
 * caller. invoke picks one video surface by priority: the inline ReviewPane, a dark band during
 * full-screen review, DelayedCameraView while recording with a positive delay, RtspPlayer on
 * camRtspUrl unless camDungTrangWeb is set, CameraWebView for WebRTC URLs, and otherwise
 * RtspPlayer on effCamUrl. The no-picture notice, the fallback label and the delay chip row are
 * stacked on top only while reviewAt is null. Callbacks write back into the shared states so the
 * caller recomposes, and picking a delay bumps camKey to force a full rebuild.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Pair
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.camera.CameraPipState
import vn.bririnix.referee.ui.camera.CameraWebView
import vn.bririnix.referee.ui.camera.DelayChipsRow
import vn.bririnix.referee.ui.camera.DelayedCameraView
import vn.bririnix.referee.ui.camera.RtspPlayer
import vn.bririnix.referee.ui.camera.isWebRtcUrl
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.replay.ReviewPane

/**
 * Has no state of its own. Each mutable field is a reference to state held elsewhere, read during
 * composition and written from callbacks. Values changed here therefore survive as long as their
 * owner keeps them, not as long as this object.
 */
class CameraContent(
    private val effDelay: Int,
    private val camKey: MutableIntState,
    private val vm: ScorepadViewModel,
    private val pip: CameraPipState,
    private val camRtspUrl: String?,
    private val effCamUrl: String,
    private val rec: State<LocalRecorder.Status>,
    private val canRecord: Boolean,
    private val ctx: Context,
    private val reviewAt: MutableState<Long?>,
    private val reviewFull: MutableState<Boolean>,
    private val reviewAnchor: MutableLongState,
    private val reviewEdge: MutableLongState,
    private val cutTarget: MutableState<Pair<String, Long>?>,
    private val savedZoom: MutableFloatState,
    private val showClips: MutableState<Boolean>,
    private val camDungTrangWeb: MutableState<Boolean>,
    private val s: State<ScorepadState>,
    private val camMatHinhGiay: MutableLongState,
    private val camFallbackUrl: MutableState<String?>,
    private val recSec: MutableIntState,
    private val localDelay: MutableIntState,
    private val showSettings: MutableState<Boolean>,
) {
/**
 * The m modifier goes only on the outer Box. Because the key block covers camKey as well as
 * effDelay, a delay pick always restarts the player. If the delay stays at 3 and camKey goes from
 * 4 to 5, the whole subtree is still discarded and rebuilt.
 */
@Composable operator fun invoke(m: Modifier) {
            // Đổi camKey hoặc độ trễ -> dựng lại toàn bộ khung camera.
            key(camKey.intValue, effDelay) {
                // Overlays below set their own alignment (Center, TopCenter, BottomCenter), so
                // TopStart only affects children that do not set one.
                Box(m, contentAlignment = Alignment.TopStart) {
                    // ── Replay trên ĐÚNG khung camera ──
                    val recSessionId = rec.value.sessionId
                    val reviewStartMs = reviewAt.value
                    // Review is checked before delay and live playback, so it takes the place of
                    // the video in the same frame. When reviewAt is set but there is no session
                    // and full review is off, the chain falls through to the live branches. The
                    // overlays below still stay hidden, because they test reviewAt.
                    if (reviewStartMs != null && recSessionId != null && !reviewFull.value) {
                        // Pane input is disabled while cutTarget holds a value or showClips is
                        // true. onSeek writes reviewAt, which comes back as startEpochMs on the
                        // next recomposition.
                        ReviewPane(
                            sessionId  = recSessionId,
                            anchorMs   = reviewAnchor.longValue,
                            liveEdgeEpochMs = reviewEdge.longValue,
                            startEpochMs = reviewStartMs,
                            overlay = false,
                            onEnterFull = { reviewFull.value = true },
                            onSeek = { t -> reviewAt.value = t },
                            onMarkDispute = { t -> vm.markDisputeAt(t) },
                            // Ghi nhận mốc cắt clip: (phiên, thời điểm).
                            onCutRequest = { sid, anchorEpochMs ->
                                cutTarget.value = sid to anchorEpochMs
                            },
                            onCloseLive = {
                            closeReview(pip, vm, reviewAt, reviewFull, savedZoom)
                        },
                            modifier = Modifier.fillMaxSize(),
                            enabled = cutTarget.value == null && !showClips.value,
                        )
                    } else if (reviewStartMs != null && reviewFull.value) {
                        // Review FULL-SCREEN: chỉ band nền tối kèm nhãn tiêu đề.
                        androidx.compose.foundation.layout.Box(
                            Modifier.fillMaxSize().background(Color(0xFF0B1220)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // This branch composes no video surface and needs no session id. Any
                            // player from an earlier branch leaves composition while full review
                            // is active.
                            Text(I18n.s.rvTitle, color = Color(0xFFE2E8F0), fontSize = 16.sp,
                                fontWeight = FontWeight.Bold)
                        }
                    } else if (
                        effDelay > 0 && rec.value.recording && recSessionId != null) {
                        // Đọc file vừa GHI của chính phiên này, trễ effDelay giây.
                        DelayedCameraView(
                            sessionId = recSessionId, delaySec = effDelay,
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else if (camRtspUrl != null && !camDungTrangWeb.value) {
                        // Có URL RTSP và không ép dùng trang web -> phát RTSP trực tiếp.
                        RtspPlayer(camRtspUrl, Modifier.fillMaxSize(), audio = s.value.cameraAudioOn)
                    } else if (isWebRtcUrl(effCamUrl)) {
                        // URL WebRTC -> phát qua WebView.
                        CameraWebView(effCamUrl, Modifier.fillMaxSize(), audioOn = s.value.cameraAudioOn)
                    } else {
                        // URL không phải WebRTC -> RtspPlayer, tiếng theo cameraAudioOn.
                        RtspPlayer(effCamUrl, Modifier.fillMaxSize(), audio = s.value.cameraAudioOn)
                    }

                    // ── Mất hình -> thông báo số giây TO GIỮA khung; ẩn khi đang review.
                    if (reviewAt.value == null && camMatHinhGiay.longValue >= 0L) {
                        // A negative camMatHinhGiay hides the notice, and any value from 0 up
                        // shows it. For example, 0 is formatted into camNoPictureFmt as "0".
                        // String.format uses the default locale.
                        Text(
                            String.format(
                                I18n.s.camNoPictureFmt,
                                camMatHinhGiay.longValue
                            ),
                            color = Color(0xFFFCA5A5), fontSize = 13.sp, fontWeight = FontWeight.Bold,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                            modifier = Modifier.align(Alignment.Center).padding(12.dp)
                                .clip(RoundedCornerShape(10.dp)).background(Color(0xCC0F172A))
                                .padding(horizontal = 14.dp, vertical = 10.dp)
                        )
                    }

                    // ── Đang dùng URL dự phòng -> nhãn nhỏ phía trên; ẩn khi đang review.
                    if (camFallbackUrl.value != null && reviewAt.value == null) {
                        // Only whether camFallbackUrl is null matters here. The URL itself is not
                        // used in this class.
                        Text(
                            I18n.s.camFallbackOn,
                            color = Color(0xFF7C2D12), fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp)
                                .clip(RoundedCornerShape(8.dp)).background(Color(0xFFFDE68A))
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }

                    // Hàng nút camera ở ĐÁY GIỮA; ẩn khi đang review.
                    if (reviewAt.value == null) {
                        // toiGian is passed to DelayChipsRow. onClips reads PadButtons.toiGian
                        // again on its own rather than using this local.
                        val toiGian = PadButtons.toiGian
                        // Chỉ mở replay được khi đang ghi và đã có phiên.
                        val onReplay: (() -> Unit)? =
                            if (rec.value.recording && rec.value.sessionId != null) {
                                {
                                    // The review start time comes from recNowServerMs, using the
                                    // recorder status, recSec and the current effDelay.
                                    // reviewAnchor and reviewEdge are also handed to openReview.
                                    openReview(pip, vm, rec, savedZoom, reviewAnchor, recSec, reviewEdge,
                                        reviewAt, reviewFull, recNowServerMs(rec, recSec, effDelay))
                                }
                            } else null
                        // A null callback is passed when toiGian is true, so the row gets no clips
                        // action.
                        val onClips: (() -> Unit)? =
                            if (PadButtons.toiGian) null else { { showClips.value = true } }
                        // onPick does three things in order: it updates localDelay, saves the
                        // value through Prefs.saveCameraDelay, and then increments camKey so the
                        // key block rebuilds the frame with the new delay. canPick is tied to
                        // canRecord. onNoRec opens the settings by setting showSettings.
                        DelayChipsRow(
                            delaySec = effDelay,
                            canPick = canRecord,
                            onPick = { v ->
                                localDelay.intValue = v; Prefs.saveCameraDelay(ctx, v); camKey.intValue++
                            },
                            null,
                            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp),
                            onReplay,
                            onNoRec = { showSettings.value = true },
                            onClips,
                            toiGian,
                    )
                    }
                }
            }
}
}
