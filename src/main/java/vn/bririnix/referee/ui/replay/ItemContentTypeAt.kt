/*
 * Turns a per-item content type function into an index lookup by applying it to items[it].
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.SavedClip

class ItemContentTypeAt(
	private val contentType: (Any?) -> Any?,
	private val items: List<SavedClip>
) : (Int) -> Any? {
	override fun invoke(it: Int): Any? {
		return contentType(items[it])
	}
}
