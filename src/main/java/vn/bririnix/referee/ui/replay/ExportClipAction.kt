/*
 * Exports one recorded clip's time range from its session on the IO dispatcher, then opens the
 * share sheet for the resulting file. If the export fails, the hint shows a failure message
 * instead. The exporting hint is set before any work starts.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.ui.i18n.I18n

internal class ExportClipAction(
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val hint: MutableState<String>,
    private val s: RecSession,
    private val c: RecClip,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            setHint(hint, I18n.s.rpExporting)
            // runCatching turns a thrown exception into null, so both a throw and a null result
            // reach the failure branch.
            val f = runCatching {
                // The clip goes into the library (ClipStore) under a fresh id, as a cut does.
                exportToLibrary(ctx, s, c.fromMs, c.toMs) {}?.file
            }.getOrNull()
            if (f != null) {
                ClipExporter.share(ctx, f, I18n.s.rpShareTitle)
            } else {
                setHint(hint, I18n.s.rpShareFail)
            }
        }
    }
}
