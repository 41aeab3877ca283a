package vn.bririnix.referee.ui.setup

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecStore

/**
 * Cắt 30 giây cuối (tính đến giây ghi hiện tại, không sớm hơn đoạn ghi đầu tiên) để xem nhanh,
 * rồi dựng link tải. Không có phiên, không xuất được tệp hoặc có lỗi -> không có link;
 * cờ bận luôn được tắt.
 */
internal suspend fun quickClipShare(
    ctx: Context,
    sid: String,
    recSec: Int,
    rec: State<LocalRecorder.Status>,
    dlBusy: MutableState<Boolean>,
    dlLink: MutableState<ClipShare.Link?>,
    showDownload: MutableState<Boolean>,
) {
    try {
        val session = RecStore.load(ctx, sid)
        if (session == null) null
        else {
            // Clip end is the recorder start time plus elapsed seconds, e.g. start 1_000_000 ms
            // with recSec 95 gives 1_095_000 ms.
            val nowMs = rec.value.startedMs + recSec * 1000L
            val first = session.segments.firstOrNull()
            // Start is 30 s before the end, but never earlier than the first segment, or 0 when
            // there are no segments.
            val fromMs = (nowMs - 30_000L).coerceAtLeast(first?.startMs ?: 0L)
            ClipExporter.export(ctx, session, fromMs, nowMs, "quick_${sid.take(6)}")
                ?.let { out -> ClipShare.linkFor(out, ctx) }
        }
    } catch (e: Throwable) {
        // Any throwable, including export or link failures, yields no link instead of propagating.
        null
    }.let { link ->
        dlBusy.value = false
        // On failure the download dialog stays open and the old link is kept; only the busy flag
        // is cleared.
        if (link != null) {
            dlLink.value = link
            showDownload.value = false
        }
    }
}
