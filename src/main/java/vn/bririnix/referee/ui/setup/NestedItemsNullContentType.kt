package vn.bririnix.referee.ui.setup

/** contentType mặc định của `items` — luôn trả về null. */
internal object NestedItemsNullContentType : (Any) -> Any? {
    /**
     * Returns null whatever element it is given.
     */
    override fun invoke(t: Any): Any? = null
}
