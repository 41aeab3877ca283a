package vn.bririnix.referee.ui.setup

/** Khoá theo vị trí: gọi `key` với phần tử tại index. */
internal class DeviceItemsKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws if index is outside the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
