/*
 * Turns this match's saved recording into a short clip that ends at the current recording time,
 * then reports back through Compose state. The busy flag is cleared in every case. On success the
 * share link replaces the open download dialog.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecStore
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Exports the last 30 seconds of this match's recording session (sid), never starting before
 * the first segment, and publishes a share link; on failure shows a toast instead.
 */
fun quickDownload30s(
    vm: ScorepadViewModel,
    ctx: Context,
    sid: String,
    rec: State<LocalRecorder.Status?>,
    recSec: MutableIntState,
    dlBusy: MutableState<Boolean>,
    dlLink: MutableState<ClipShare.Link?>,
    showDownload: MutableState<Boolean>,
) {
        // Any exception from loading, exporting or linking is caught and becomes a null link, the
        // same outcome as a missing session or a failed export.
        val link = runCatching {
            val sess = RecStore.load(ctx, sid) ?: return@runCatching null
            val endMs = recNowServerMs(rec, recSec, 0)
            // The start is the later of 30 s before the end and the first segment's start, or 0
            // with no segments. For example, an end of 100_000 with a first segment at 85_000
            // gives a start of 85_000, so the clip is only 15 s long.
            val startMs = (endMs - 30_000L).coerceAtLeast(sess.segments.firstOrNull()?.startMs ?: 0L)
            val f = ClipExporter.export(ctx, sess, startMs, endMs,
                "quick_" + sid.take(6))
            if (f != null) ClipShare.linkFor(f, ctx) else null
        }.getOrNull()
            // Reset on both the success and the failure branch, so the busy state does not stay
            // set after an attempt.
            dlBusy.value = false
            if (link != null) {
                dlLink.value = link; showDownload.value = false
            } else vm.toastNotice(I18n.s.rpShareFail)
}
