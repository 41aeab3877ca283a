package vn.bririnix.referee.ui.replay

/** Content type that is null for every item. */
internal object DefaultContentType : (Any?) -> Any? {
    /**
     * A null content type puts every item in the same reuse pool.
     */
    override fun invoke(item: Any?): Any? = null
}
