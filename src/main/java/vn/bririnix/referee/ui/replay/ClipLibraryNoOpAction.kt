/*
 * Shared stateless callback whose invocation does nothing at all.
 */
package vn.bririnix.referee.ui.replay

internal object ClipLibraryNoOpAction : () -> Unit {
	override fun invoke() {
	}
}
