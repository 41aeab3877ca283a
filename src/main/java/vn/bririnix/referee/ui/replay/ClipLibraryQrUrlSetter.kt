/*
 * Function object that puts each received URL string into the nullable QR URL state.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState

internal class ClipLibraryQrUrlSetter(
	private val qrUrlState: MutableState<String?>
) : (String) -> Unit {
	override fun invoke(url: String) {
		qrUrlState.value = url
	}
}
