package vn.bririnix.referee.ui.setup

/** contentType mặc định của `items` — luôn trả về null. */
internal object DeviceItemsNullContentType : (Any) -> Any? {
    /**
     * Every element gets the same null content type.
     */
    override fun invoke(t: Any): Any? = null
}
