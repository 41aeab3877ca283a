package vn.bririnix.referee.ui.setup

import android.content.Context

import androidx.compose.runtime.MutableState

import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare

/**
 * Xuất clip highlight của phiên rồi dựng link tải.
 * Xử lý kết quả giống [quickClipShare].
 */
internal suspend fun highlightShare(
    ctx: Context,
    sid: String,
    dlBusy: MutableState<Boolean>,
    dlLink: MutableState<ClipShare.Link?>,
    showDownload: MutableState<Boolean>,
) {
    try {
        // A null export result skips link building and counts as no link.
        ClipExporter.exportHighlight(ctx, sid)?.let { out -> ClipShare.linkFor(out, ctx) }
    } catch (e: Throwable) {
        // Failures are swallowed so the busy flag below is still reset.
        null
    }.let { link ->
        dlBusy.value = false
        // The dialog closes only when a link exists; otherwise it stays open with the previous
        // link untouched.
        if (link != null) {
            dlLink.value = link
            showDownload.value = false
        }
    }
}
