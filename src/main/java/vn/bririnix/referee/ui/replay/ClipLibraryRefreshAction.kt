/*
 * On each call, reads the current clip list from ClipStore using the stored context and puts it
 * into the list state.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.SavedClip

internal class ClipLibraryRefreshAction(
	private val ctx: Context,
	private val allState: MutableState<List<SavedClip>>
) : () -> Unit {
	override fun invoke() {
		allState.value = ClipStore.list(ctx)
	}
}
