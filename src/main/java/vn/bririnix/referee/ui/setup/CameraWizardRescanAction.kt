/*
 * A suspending wrapper that passes the scanning flag, selection, URL, failure flag, network,
 * result and lastPc holders unchanged to rescan, so it must be called from a coroutine.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState

/** "Quét lại": gọi rescan. */
internal suspend fun rescanAction(
    context: Context,
    scanning: MutableState<Boolean>,
    selCam: MutableState<String?>,
    workingUrl: MutableState<String?>,
    failAll: MutableState<Boolean>,
    myNet: MutableState<String>,
    result: MutableState<ScanResult>,
    lastPc: MutableState<String>,
) {
    rescan(
        context, scanning, selCam, workingUrl, failAll, myNet, result,
        lastPc
    )
}
