/*
 * Stops a live stream. It turns off auto mode in state and prefs, stops the publisher, unregisters
 * the club stream when saved credentials exist, then re-reads status.
 */
package vn.bririnix.referee.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.live.LivePublisher
import vn.bririnix.referee.data.local.Prefs

/** Dừng live: tắt join‑back, dừng LivePublisher, unregister CLB. */
internal suspend fun stopLiveStream(
    context: Context,
    busy: MutableState<Boolean>,
    clubAuto: MutableState<Boolean>,
    base: MutableState<String>,
    status: MutableState<LivePublisher.LiveStatus?>,
) {
    // busy stays true across every suspending step until the final status read.
    busy.value = true
    clubAuto.value = false
    Prefs.saveLiveAuto(context, false)
    LivePublisher.stop(base.value.trim())
    val p = Prefs.load(context)
    // Both the club id and the PIN must be non-blank, or no unregister call is made.
    if (p.clubTournamentId.isNotBlank() && p.clubPin.isNotBlank()) {
        RefereeRepository.get(context).unregisterStream(p.clubTournamentId, p.clubPin)
    }
    // Chờ một chút rồi mới đọc lại trạng thái.
    delay(800)
    status.value = LivePublisher.status(base.value.trim())
    busy.value = false
}
