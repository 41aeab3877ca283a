/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed list.
 */
package vn.bririnix.referee

import vn.bririnix.referee.data.model.MatchListItem

internal class ItemContentTypeProvider(
    private val contentType: (MatchListItem) -> Any?,
    private val items: List<MatchListItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
