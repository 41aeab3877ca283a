package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Xuất highlight của phiên quay [sid] rồi lấy liên kết chia sẻ. Lỗi được bắt
 * (runCatching) để luôn tắt trạng thái bận; thất bại thì báo lý do.
 */
internal fun downloadHighlight(
    vm: ScorepadViewModel, ctx: Context, sid: String,
    dlBusyState: MutableState<Boolean>, dlLinkState: MutableState<ClipShare.Link?>,
    showDownloadState: MutableState<Boolean>, rec: State<LocalRecorder.Status>,
) {
    // Any exception during export or linking becomes null, so the busy flag below is always
    // cleared.
    val link = runCatching {
        ClipExporter.exportHighlight(ctx, sid)?.let { ClipShare.linkFor(it, ctx) }
    }.getOrNull()
    dlBusyState.value = false
    if (link != null) { dlLinkState.value = link; showDownloadState.value = false } else {
        // If a session is still present, the failure is reported as no highlight rather than a
        // share failure.
        val phienTraiQua = rec.value.sessionId != null
        vm.toastNotice(
            if (phienTraiQua) I18n.s.dlNoHighlight
            else I18n.s.rpShareFail,
        )
    }
}
