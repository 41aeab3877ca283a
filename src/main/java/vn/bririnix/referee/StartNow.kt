package vn.bririnix.referee

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.data.model.parseIsoMsCompat
import vn.bririnix.referee.ui.i18n.I18n

/** Verify (viewer: cache camera first) then hand the match to the referee UI. */
internal suspend fun startNow(
    viewer: Boolean,
    repo: RefereeRepository,
    mid: String,
    onStart: (matchId: String, pin: String, tournamentId: String, cameraUrl: String, viewer: Boolean) -> Unit,
    verifying: MutableState<Boolean>,
    startError: MutableState<String?>,
    pin: MutableState<String>,
    tournamentId: MutableState<String>,
    roleFor: MutableState<MatchListItem?>,
    ctx: Context,
    cameraUrl: MutableState<String>,
) {
    // Set before any network call; both early returns below reset it to false.
    verifying.value = true
    startError.value = null
    if (viewer) {
        // Viewer skips PIN verification and fetches the camera without a PIN.
        // View-only: just pick up what the server has; viewers don't push.
        runCatching {
            val cam = repo.fetchTableCamera(mid, pin = "")
            val camUrl = cam?.cameraUrl?.trim().orEmpty()
            val camAt = parseIsoMsCompat(cam?.cameraUpdatedAt)
            val cur = cameraUrl.value.trim()
            val cached = cur.isNotBlank() && cur != "rtsp://"
            // Server wins by timestamp when the cache is filled; equal stamps
            // keep the device cache.
            if (camUrl.isNotBlank() && camUrl != cur &&
                (!cached || camAt > Prefs.load(ctx).cameraSavedAt)
            ) {
                cameraUrl.value = camUrl
                Prefs.saveCameraUrl(ctx, camUrl, camAt)
            }
        }
    } else {
        // Only an explicit false stops the start; a null verdict proceeds as if verified.
        when (repo.verifyPin(mid, pin.value.trim(), tournamentId.value.trim())) {
            // Stops here, before the camera and match checks, after clearing roleFor.
            false -> { verifying.value = false; startError.value = I18n.s.errPinWrong; roleFor.value = null; return }
            null -> { /* no verdict: continue */ }
            true -> {}
        }
        // Pull the table's camera (keyed by the same PIN we just verified). The
        // server wins by timestamp even over a filled cache; otherwise a filled
        // cache that differs from the server is pushed up.
        runCatching {
            val cam = repo.fetchTableCamera(mid, pin.value.trim())
            // Only act when the server reports a table number.
            if (cam != null && cam.tableNo != null) {
                val camUrl = cam.cameraUrl?.trim().orEmpty()
                val camAt = parseIsoMsCompat(cam.cameraUpdatedAt)
                val cur = cameraUrl.value.trim()
                val cached = cur.isNotBlank() && cur != "rtsp://"
                val cachedAt = Prefs.load(ctx).cameraSavedAt
                // If the server is newer but has the same URL, nothing is written.
                if (camUrl.isNotBlank() && (!cached || camAt > cachedAt)) {
                    if (camUrl != cur) {
                        cameraUrl.value = camUrl
                        Prefs.saveCameraUrl(ctx, camUrl, camAt)
                    }
                } else if (cached && camUrl != cur) {
                    // Also reached when the server URL is blank, so a filled cache is pushed then
                    // too.
                    repo.pushTableCamera(mid, pin.value.trim(), cur)
                }
            }
        }
    }
    // Runs for viewers and referees alike; its error aborts the start.
    val (_, err) = repo.verifyMatch(mid)
    verifying.value = false
    if (err != null) { startError.value = err; roleFor.value = null; return }
    onStart(mid, pin.value, tournamentId.value, cameraUrl.value, viewer)
}
