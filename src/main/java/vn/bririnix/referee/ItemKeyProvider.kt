package vn.bririnix.referee

import vn.bririnix.referee.data.model.MatchListItem

// Khóa của mục trong danh sách, lấy theo chỉ số.
internal class ItemKeyProvider(
    private val key: (MatchListItem) -> Any,
    private val items: List<MatchListItem>,
) : (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws rather than yielding a
     * fallback key.
     */
    override fun invoke(index: Int) = key(items[index])
}
