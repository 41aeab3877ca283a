/*
 * Renders one clip row in a lazy list: it reads the clip at the given index and passes it to
 * ClipRow along with five callbacks kept in the composition. The callbacks write into the list, QR
 * URL, play and hint states passed to the constructor, which are shared with the rest of the
 * screen. Each callback is built once and reused across recompositions. The reload action is also
 * rebuilt whenever a different Context instance arrives.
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

/** Lazy list item content: renders one [SavedClip] row with its callbacks remembered in the composition. */
class ClipLibraryItemContent(
	private val items: List<SavedClip>,
	private val ctx: Context,
	private val coroutineScope: CoroutineScope,
	private val allState: MutableState<List<SavedClip>>,
	private val qrUrlState: MutableState<String?>,
	private val playState: MutableState<SavedClip?>,
	private val hintState: MutableState<String>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
	override fun invoke(
		itemScope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int
	) {
		sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
		var dirty = changed
		// If the caller has not already recorded itemScope's state under mask 6, the composer is
		// asked: 4 means changed and 2 means unchanged. The index uses the same scheme under mask
		// 48, with 32 and 16.
		if ((changed and 6) == 0) {
			dirty = dirty or if ((composer.changed(itemScope))) 4 else 2
		}
		if ((changed and 48) == 0) {
			dirty = dirty or if ((composer.changed(index))) 32 else 16
		}
		// Skipping needs dirty masked by 147 to equal 146, that is, bits 1, 4 and 7 set and bit 0
		// clear. For example, with changed = 0 and both arguments unchanged, dirty is 18, and 18
		// and 147 gives 18, so the body runs.
		if ((dirty and 147) == 146 && (composer.skipping)) composer.skipToGroupEnd()
		else {
			if (isTraceInProgress()) traceEventStart(
				-632812321,
				dirty,
				-1,
				"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
			)

			// An index past the end of items throws IndexOutOfBoundsException.
			val clip: SavedClip = items[index]
			composer.startReplaceGroup(938568385)

			composer.startReplaceGroup(-1493743812)

			// Each callback follows the same pattern inside its own replace group. It reads the
			// slot, creates and stores a value only when the slot holds Composer.Empty, and then
			// casts the value back.
			var onDeletedValue: Any? = composer.rememberedValue()
			var onDeleted: () -> Unit
			if ((onDeletedValue == Composer.Empty)) {
				val value: Any = ClipLibraryNoOpAction
				onDeletedValue = value
				composer.updateRememberedValue(onDeletedValue)
				onDeleted = onDeletedValue as () -> Unit
			} else {
				onDeleted = onDeletedValue as () -> Unit
			}

			composer.endReplaceGroup()

			composer.startReplaceGroup(-1493743657)

			var reloadValue: Any? = composer.rememberedValue()
			var reload: () -> Unit
			// Only a different Context instance or an empty slot creates a new load action.
			if ((composer.changedInstance(ctx)) || (reloadValue == Composer.Empty)) {
				val value: Any = ClipLibraryLoadAction(ctx, allState)
				reloadValue = value
				composer.updateRememberedValue(reloadValue)
				reload = reloadValue as () -> Unit
			} else {
				reload = reloadValue as () -> Unit
			}

			composer.endReplaceGroup()

			composer.startReplaceGroup(-1493742680)

			var showQrValue: Any? = composer.rememberedValue()
			var showQr: (String) -> Unit
			if ((showQrValue == Composer.Empty)) {
				val value: Any = ClipLibraryQrUrlSetter(qrUrlState)
				showQrValue = value
				composer.updateRememberedValue(showQrValue)
				showQr = showQrValue as (String) -> Unit
			} else {
				showQr = showQrValue as (String) -> Unit
			}

			composer.endReplaceGroup()

			composer.startReplaceGroup(-1493742169)

			var setPlayValue: Any? = composer.rememberedValue()
			var setPlay: (SavedClip) -> Unit
			if ((setPlayValue == Composer.Empty)) {
				val value: Any = ClipLibraryPlaySetter(playState)
				setPlayValue = value
				composer.updateRememberedValue(setPlayValue)
				setPlay = setPlayValue as (SavedClip) -> Unit
			} else {
				setPlay = setPlayValue as (SavedClip) -> Unit
			}

			composer.endReplaceGroup()

			composer.startReplaceGroup(-1493741689)

			var setHintValue: Any? = composer.rememberedValue()
			var setHint: (String) -> Unit
			if ((setHintValue == Composer.Empty)) {
				val value: Any = ClipLibraryHintSetter(hintState)
				setHintValue = value
				composer.updateRememberedValue(setHintValue)
				setHint = setHintValue as (String) -> Unit
			} else {
				setHint = setHintValue as (String) -> Unit
			}

			composer.endReplaceGroup()

			ClipRow(
				clip,
				true,
				onDeleted,
				reload,
				showQr,
				setPlay,
				setHint,
				coroutineScope,
				composer,
				1794480
			)

			// Closes the outer group opened before the callbacks, balancing its start before
			// tracing ends.
			composer.endReplaceGroup()
			if (isTraceInProgress()) traceEventEnd()
		}
	}
}
