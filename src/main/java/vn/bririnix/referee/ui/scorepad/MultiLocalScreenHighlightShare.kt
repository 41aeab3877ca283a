/*
 * Exports a session's highlight as a share link and writes the outcome into Compose state that the
 * screen reads.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare

internal suspend fun highlightShare(
    context: Context,
    sid: String,
    dlBusy: MutableState<Boolean>,
    dlLink: MutableState<ClipShare.Link?>,
    showDownload: MutableState<Boolean>,
) {
    // Errors from export or link creation become null, so busy still clears but the download
    // prompt stays open.
    val link = runCatching {
        ClipExporter.exportHighlight(context, sid)?.let { ClipShare.linkFor(it, context) }
    }.getOrNull()
    dlBusy.value = false
    if (link != null) {
        dlLink.value = link
        showDownload.value = false
    }
}
