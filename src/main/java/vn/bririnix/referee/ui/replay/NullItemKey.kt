/*
 * Shared key function that ignores its argument and always returns null.
 */
package vn.bririnix.referee.ui.replay

object NullItemKey : (Any?) -> Nothing? {
	override fun invoke(it: Any?): Nothing? = null
}
