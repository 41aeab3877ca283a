/*
 * Each call overwrites the nullable QR URL state with the given non-null string.
 */
package vn.bririnix.referee.ui.replay

import androidx.compose.runtime.MutableState

internal class ClipLibraryQrUrlSetter2(
	private val qrUrlState: MutableState<String?>
) : (String) -> Unit {
	override fun invoke(url: String) {
		qrUrlState.value = url
	}
}
