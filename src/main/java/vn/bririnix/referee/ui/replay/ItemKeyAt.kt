/*
 * Turns an element key function into an index-based one by reading items[it] first.
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.SavedClip

class ItemKeyAt(
	private val key: (Any?) -> Any?,
	private val items: List<SavedClip>
) : (Int) -> Any? {
	override fun invoke(it: Int): Any? {
		return key(items[it])
	}
}
