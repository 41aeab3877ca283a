/*
 * On each call, empties the PIN input state and then sets the hint state to I18n.s.clPinAsk.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState
import vn.bririnix.referee.ui.i18n.I18n

internal class ClipLibraryPinResetAction(
	private val pinInputState: MutableState<String>,
	private val hintState: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		pinInputState.value = ""
		hintState.value = I18n.s.clPinAsk
	}
}
