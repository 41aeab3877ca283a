/*
 * Each call replaces the hint state's value with the given string.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState

internal class ClipLibraryHintSetter2(
	private val hintState: MutableState<String>
) : (String) -> Unit {
	override fun invoke(hint: String) {
		hintState.value = hint
	}
}
