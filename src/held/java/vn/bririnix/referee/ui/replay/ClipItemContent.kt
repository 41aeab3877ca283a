/*
 * Composes one row of a lazy list of saved clips: from the item index it picks the clip, gets the
 * callbacks for that row and passes them with the clip to ClipRow. Each call first compares the
 * scope and index with the previous composition and can skip the whole row. The MutableState
 * holders come in from outside, so this row and its caller share the same lock, PIN, hint, clip
 * list, QR and playback state. Each callback sits in its own replace group and remembered slot, so
 * those groups must be opened in the same order on every pass.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import vn.bririnix.referee.data.local.SavedClip

internal class ClipItemContent(
    private val items: List<SavedClip>,
    private val ctx: Context,
    private val coroutineScope: CoroutineScope,
    private val unlocked: MutableState<Boolean>,
    private val pinInput: MutableState<String>,
    private val hint: MutableState<String?>,
    private val all: MutableState<List<SavedClip>>,
    private val qrUrl: MutableState<String?>,
    private val play: MutableState<SavedClip?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
            scope: LazyItemScope,
            index: Int,
            composer: Composer,
            changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 0x6 track the scope and bits 0x30 track the index. When the caller leaves them
        // unset, the composer is asked: 0x4 or 0x20 marks a change, and 0x2 or 0x10 marks no
        // change.
        if (changed and 0x6 == 0)
                dirty =
                        dirty or (if (composer.changed(scope)) 0x4
                        else 0x2)
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        // Skipping needs bit 0x80 set, bit 0x1 clear, and no change in either scope or index. For
        // example, changed=0 with nothing new gives dirty=0x12, and 0x12 and 0x93 is 0x12, so the
        // row is still composed.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress())
                traceEventStart(
                        -632812321,
                        dirty,
                        -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
        // This throws if the index is outside items, so the list given here must match the item
        // count of the lazy list.
        val clip = items[index]
        composer.startReplaceGroup(938853430)
        // This is read on every pass, outside the remembered groups, so ClipRow always gets the
        // current lock state.
        val unlockedNow = unlocked.value
        composer.startReplaceGroup(-1493734493)
        var unlockValue = composer.rememberedValue()
        // The action is created only when this slot is first composed. Later passes reuse the same
        // object, which keeps the pinInput and hint captured at that time.
        if (unlockValue === Composer.Empty) {
            unlockValue = ClipPinAction(pinInput, hint)
            composer.updateRememberedValue(unlockValue)
        }
        val onUnlock = unlockValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1493733129)
        // Recreated whenever the context instance changes
        val ctxChanged = composer.changedInstance(ctx)
        var shareAllValue = composer.rememberedValue()
        if (ctxChanged || shareAllValue === Composer.Empty) {
            shareAllValue = ClipAllAction(ctx, all)
            composer.updateRememberedValue(shareAllValue)
        }
        val onShareAll = shareAllValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1493732152)
        var qrValue = composer.rememberedValue()
        if (qrValue === Composer.Empty) {
            qrValue = ClipQrAction(qrUrl)
            composer.updateRememberedValue(qrValue)
        }
        val onQr = qrValue as (Any?) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1493731641)
        var playValue = composer.rememberedValue()
        if (playValue === Composer.Empty) {
            playValue = ClipPlayAction(play)
            composer.updateRememberedValue(playValue)
        }
        val onPlay = playValue as (Any?) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1493731161)
        var hintValue = composer.rememberedValue()
        if (hintValue === Composer.Empty) {
            hintValue = ClipHintAction(hint)
            composer.updateRememberedValue(hintValue)
        }
        val onRound = hintValue as (Any?) -> Unit
        composer.endReplaceGroup()
        ClipRow(
                clip,
                unlockedNow,
                onUnlock,
                onShareAll,
                onQr,
                onPlay,
                onRound,
                coroutineScope,
                composer,
                0x1B6180
        )
        // This closes the group opened before the clip lookup. Start and end calls must stay
        // paired, or the composer's groups fall out of step.
        composer.endReplaceGroup()
        // The trace is ended only when one is in progress.
        if (isTraceInProgress()) traceEventEnd()
    }
}
