/*
 * Each call writes the given clip into the nullable play state, overwriting the previous
 * selection.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.SavedClip

internal class ClipLibraryPlaySetter2(
	private val playState: MutableState<SavedClip?>
) : (SavedClip) -> Unit {
	override fun invoke(clip: SavedClip) {
		playState.value = clip
	}
}
