/*
 * Maps an index to a content type by passing the clip at that index to contentType.
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.SavedClip

class ItemContentTypeAt2(
	private val contentType: (Any?) -> Any?,
	private val items: List<SavedClip>
) : (Int) -> Any? {
	override fun invoke(it: Int): Any? {
		return contentType(items[it])
	}
}
