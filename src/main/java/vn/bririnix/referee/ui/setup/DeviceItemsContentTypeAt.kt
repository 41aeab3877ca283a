package vn.bririnix.referee.ui.setup

/** contentType theo vị trí: gọi `contentType` với phần tử tại index. */
internal class DeviceItemsContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Reads the element at index from the same list the key lambda uses.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
