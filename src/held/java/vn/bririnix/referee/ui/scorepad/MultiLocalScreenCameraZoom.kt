/*
 * Draws the scorepad camera frame and the delay chip row under it. The frame shows a review pane
 * when a review time and a recording session exist and full review is off. Otherwise it shows a
 * delayed view while recording with a positive delay, or else the live camera. All state arrives
 * from the caller as hoisted Compose state, and the callbacks write back into it. Picking a delay
 * stores it and bumps camKey, and key() then rebuilds the whole frame.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.camera.DelayChipsRow
import vn.bririnix.referee.ui.camera.DelayedCameraView
import vn.bririnix.referee.ui.camera.LiveCameraAuto
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.replay.ReviewPane

/** Nội dung khung camera (xem lại, camera trễ hoặc trực tiếp) cùng hàng chip độ trễ. */
@Suppress("MemberVisibilityCanBePrivate")
internal class MultiLocalScreenCameraZoom(
  private val context: Context,
  private val cameraAudioOn: Boolean,
  private val rec: State<LocalRecorder.Status>,
  private val recSec: Int,
  private val camKey: MutableIntState,
  private val delaySec: MutableIntState,
  private val reviewAt: MutableState<Long?>,
  private val reviewFull: MutableState<Boolean>,
  private val reviewAnchor: MutableState<Long>,
  private val reviewEdge: MutableState<Long>,
  private val cutTarget: MutableState<Pair<String, Long>?>,
  private val showClips: MutableState<Boolean>,
  private val reviewStartMs: MutableState<Long>,
  private val camUrl: MutableState<String>,
  private val showWizard: MutableState<Boolean>,
) {
  /**
   * Must run inside a Box, because the chip row aligns itself to the Box's bottom centre.
   */
  @Composable
  internal fun BoxScope.CameraZoomContent() {
    // Đổi camKey hoặc độ trễ thì dựng lại toàn bộ khung camera.
    key(camKey.intValue, delaySec.intValue) {
      val bigModifier = Modifier.fillMaxSize()
      // Reads the recorder status once, so the branch test and the pane below use the same session
      // id.
      val recState = rec.value
      val sid = recState.sessionId
      // When reviewFull is true this branch is skipped, and the frame falls through to the delayed
      // or live view.
      if (reviewAt.value != null && sid != null && !reviewFull.value) {
        ReviewPane(
          sessKey = sid,
          minMs = reviewAnchor.value,
          maxMs = reviewEdge.value,
          atMs = reviewAt.value!!,
          full = reviewFull.value,
          onFull = { reviewFull.value = !reviewFull.value },
          onSeek = { reviewAt.value = it },
          onMark = { t -> LocalRecorder.markAt(context, "dispute", I18n.s.hlDispute, t) },
          onCut = { sess, t -> cutTarget.value = sess to t },
          onBack = { multiLocalScreenCloseReview(context, reviewStartMs, reviewAt, reviewFull) },
          modifier = bigModifier,
          showCut = cutTarget.value == null && !showClips.value,
        )
      } else if (delaySec.intValue > 0 && recState.recording && sid != null) {
        // A delayed view needs a live recording session to read from, so a set delay alone shows
        // the live camera.
        DelayedCameraView(sessKey = sid, delaySec = delaySec.intValue, modifier = bigModifier)
      } else {
        LiveCameraAuto(url = camUrl.value, modifier = bigModifier, wantAudio = cameraAudioOn)
      }
    }
    // The chip row is hidden while any review time is set.
    if (reviewAt.value == null) {
      DelayChipsRow(
        delaySec = delaySec.intValue,
        canReview = LocalRecorder.mp4UrlFrom(camUrl.value) != null,
        onPickDelay = { d ->
          delaySec.intValue = d
          Prefs.saveCameraDelay(context, d)
          camKey.intValue++
        },
        null,
        onReview = if (rec.value.recording && rec.value.sessionId != null) {
          {
            // Opens the review with the two times passed last. With recSec 30 and delaySec 5 they
            // are startedMs+25000 and startedMs+30000, the last delay-seconds of the recording.
            // recSec is the value given at construction.
            multiLocalScreenOpenReview(
              reviewStartMs,
              reviewAnchor,
              reviewEdge,
              reviewAt,
              reviewFull,
              rec.value.startedMs + (recSec - delaySec.intValue) * 1000L,
              rec.value.startedMs + recSec * 1000L,
            )
          }
        } else null,
        onWizard = { showWizard.value = true },
        onRecent = if (PadButtons.toiGian) null else { { showClips.value = true } },
        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp),
        showRecent = !PadButtons.toiGian,
      )
    }
  }

}
