/*
 * Holds everything the highlight chip list needs: clips, session, timeline offsets, player, shared
 * UI states and the coroutine scope. When invoked with a LazyListScope, it passes all of it to
 * highlightChipsContent, which adds the chip items.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import vn.bririnix.referee.data.local.RecClip
import vn.bririnix.referee.data.local.RecSession

class ReplayHighlightChips(
    private val clips: List<RecClip>,
    private val session: RecSession,
    private val total: Long,
    private val cum: List<Long>,
    private val player: ExoPlayer,
    private val pos: MutableLongState,
    private val hint: MutableState<String>,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val qrShareUrl: MutableState<String?>,
) : Function1<Any?, Any?> {
    /**
     * The argument is cast to LazyListScope, so any other type throws ClassCastException. The
     * result is whatever highlightChipsContent returns.
     */
    override fun invoke(p1: Any?): Any? = highlightChipsContent(
        clips, session, total, cum, player, pos, hint, scope, ctx, qrShareUrl, p1 as LazyListScope
    )
}
