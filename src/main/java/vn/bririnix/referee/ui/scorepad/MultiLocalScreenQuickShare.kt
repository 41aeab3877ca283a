/*
 * Cuts a clip of at most 30 seconds ending at the current recording position, turns it into a
 * share link, and reports it through Compose state that the screen reads.
 */
package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecStore

internal suspend fun quickShare(
    context: Context,
    sid: String,
    recSec: Int,
    rec: State<LocalRecorder.Status>,
    dlBusy: MutableState<Boolean>,
    dlLink: MutableState<ClipShare.Link?>,
    showDownload: MutableState<Boolean>,
) {
    val link = runCatching {
        // If the session has no saved store, the link is null and nothing is shown.
        val store = RecStore.load(context, sid) ?: return@runCatching null
        // Clip = the last 30s up to the current recording position, not before the first segment.
        val to = rec.value.startedMs + recSec * 1000L
        val firstStart = store.segments.firstOrNull()?.startMs ?: 0L
        // For example, with to = 45_000 and firstStart = 20_000, from becomes 20_000, so the clip
        // runs 25s instead of 30s.
        val from = (to - 30_000L).coerceAtLeast(firstStart)
        val file = ClipExporter.export(context, store, from, to, "quick_${sid.take(6)}")
        file?.let { ClipShare.linkFor(it, context) }
    }.getOrNull()
    dlBusy.value = false
    if (link != null) {
        dlLink.value = link
        showDownload.value = false
    }
}
