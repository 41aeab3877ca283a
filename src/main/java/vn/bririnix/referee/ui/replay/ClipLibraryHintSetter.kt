/*
 * Function object that writes each received string into the shared hint state.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState

internal class ClipLibraryHintSetter(
	private val hintState: MutableState<String>
) : (String) -> Unit {
	override fun invoke(hint: String) {
		hintState.value = hint
	}
}
