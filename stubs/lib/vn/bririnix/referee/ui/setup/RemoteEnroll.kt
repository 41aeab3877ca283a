// Stand-in for the remote-support enrollment (a service that takes control of this device from
// afar), which is not rebuilt here: it always answers that remote support is unavailable.
package vn.bririnix.referee.ui.setup

import android.content.Context

internal suspend fun enrollSupport(
    context: Context,
    code: String,
    setRunning: (Boolean) -> Unit,
    setDone: (String) -> Unit,
    setError: (String) -> Unit,
) {
    setRunning(false)
    setError("Hỗ trợ từ xa không có trong bản này.")
}
