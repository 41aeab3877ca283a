/*
 * Exports a clip's range on the IO dispatcher and registers the result with ClipShare. On success,
 * the share URL is stored in the QR state for display. On failure, the hint shows a share-failure
 * message.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.ClipShare
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.ui.i18n.I18n

internal class ShareQrAction(
    private val scope: CoroutineScope,
    private val hint: MutableState<String>,
    private val ctx: Context,
    private val s: RecSession,
    private val c: RecClip,
    private val qrShareUrl: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch(Dispatchers.IO) {
            setHint(hint, I18n.s.rpExporting)
            val u = runCatching {
                // The export name uses the first eight characters of the clip id, or the whole id
                // if it is shorter. A null export skips registration and yields null.
                ClipExporter.export(ctx, s, c.fromMs, c.toMs, "clip_" + c.id.take(8))
                    ?.let { ClipShare.urlFor(ClipShare.register(it)) }
            }.getOrNull()
            // The exporting hint is cleared before either outcome is shown.
            setHint(hint, "")
            if (u != null) {
                setQrShareUrl(qrShareUrl, u)
            } else {
                setHint(hint, I18n.s.rpShareFail)
            }
        }
    }
}
