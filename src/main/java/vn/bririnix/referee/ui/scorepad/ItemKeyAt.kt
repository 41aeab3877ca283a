package vn.bririnix.referee.ui.scorepad

/** Khóa theo chỉ mục: áp [key] lên phần tử thứ `index` của [items]. */
class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * Throws if index is outside items; key must return non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
