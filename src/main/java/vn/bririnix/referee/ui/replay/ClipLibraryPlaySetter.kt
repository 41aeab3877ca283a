/*
 * Function object that stores the clip it receives in the nullable play state, replacing any
 * earlier one.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.SavedClip

internal class ClipLibraryPlaySetter(
	private val playState: MutableState<SavedClip?>
) : (SavedClip) -> Unit {
	override fun invoke(clip: SavedClip) {
		playState.value = clip
	}
}
