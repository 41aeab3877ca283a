package vn.bririnix.referee.ui.setup

import android.content.Context
import vn.bririnix.referee.data.local.RemoteSupport

/** Starts the local go2rtc unless it is already alive; reports whether it is up afterwards. */
internal suspend fun localGo2rtc(ctx: Context): Boolean {
    // Skips the start call when go2rtc already answers.
    if (RemoteSupport.localGo2rtcAlive()) return true
    RemoteSupport.startLocalGo2rtc(ctx)
    // Checked again after starting, so false means the start did not bring it up.
    return RemoteSupport.localGo2rtcAlive()
}
