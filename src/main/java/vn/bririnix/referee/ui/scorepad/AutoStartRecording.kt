/*
 * Starts recording through the view model, using the saved budget and quality, once auto-record
 * applies, recording is allowed and idle, the match isn't awaiting start, and there is a match id
 * or local mode.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.State
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.Prefs

/** Bat dau quay ngay khi man hinh len, khong hoi. */
internal suspend fun autoStartRecording(
    ctx: Context,
    effDelay: Int,
    canRecord: Boolean,
    vm: ScorepadViewModel,
    s: State<ScorepadState>,
    rec: State<LocalRecorder.Status>,
) {
                val sp = Prefs.load(ctx)
                // A positive delay starts recording even when auto-record is off or viewer mode is
                // on.
                if ((sp.recAuto && !(s.value).viewerMode) || effDelay > 0) {
                    if (canRecord && !(rec.value).recording &&
                        !(s.value).awaitingStart &&
                        ((s.value).matchId.isNotBlank() || (s.value).localMode)
                    ) vm.startRecording(sp.recBudgetMb, sp.recLowQuality)
                }
}
