package vn.bririnix.referee.ui.replay

/** Ánh xạ chỉ số trong danh sách sang content type của phần tử. */
class ReplayItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(idx: Int): Any? {
        return contentType(items[idx])
    }
}
