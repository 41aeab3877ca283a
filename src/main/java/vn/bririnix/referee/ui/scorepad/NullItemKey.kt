package vn.bririnix.referee.ui.scorepad

/** Hàm mặc định trả null cho mọi mục. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null for every item means no item gets its own key.
     */
    override fun invoke(item: Any?): Any? = null
}
