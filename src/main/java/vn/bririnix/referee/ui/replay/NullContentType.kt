/*
 * Shared content type function that returns null for any item.
 */
package vn.bririnix.referee.ui.replay

object NullContentType : (Any?) -> Nothing? {
	override fun invoke(it: Any?): Nothing? = null
}
