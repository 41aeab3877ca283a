/*
 * Index-based key lookup that fetches the clip at the index and returns its key.
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.SavedClip

class ItemKeyAt2(
	private val key: (Any?) -> Any?,
	private val items: List<SavedClip>
) : (Int) -> Any? {
	override fun invoke(it: Int): Any? {
		return key(items[it])
	}
}
