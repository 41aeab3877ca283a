package vn.bririnix.referee.ui.setup

/** contentType theo vị trí: gọi `contentType` với phần tử tại index. */
internal class DeviceItemsContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Reads the element at p1 from the same list the key lambda uses.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
