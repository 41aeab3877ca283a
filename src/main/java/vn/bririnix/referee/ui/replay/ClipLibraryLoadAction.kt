/*
 * Function object that, on each call, replaces the clip list state with what ClipStore.list
 * returns for the stored context.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.SavedClip

internal class ClipLibraryLoadAction(
	private val ctx: Context,
	private val allState: MutableState<List<SavedClip>>
) : () -> Unit {
	override fun invoke() {
		allState.value = ClipStore.list(ctx)
	}
}
