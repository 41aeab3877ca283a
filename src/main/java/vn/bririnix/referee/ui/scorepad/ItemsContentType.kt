package vn.bririnix.referee.ui.scorepad

import vn.bririnix.referee.data.local.HighlightClip

/** Maps a lazy-list index to the content type of the clip at that index. */
class ItemsContentType(
    private val items: List<HighlightClip>,
    private val contentType: (HighlightClip) -> Any?,
) : (Int) -> Any?
{
    /**
     * index must be within items; an out-of-range index throws rather than returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
