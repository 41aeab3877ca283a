package vn.bririnix.referee.ui.replay

/** Ánh xạ chỉ số trong danh sách sang key của phần tử. */
class ReplayItemKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {

    override fun invoke(idx: Int): Any {
        // idx must be a valid index into items, or this throws. The key function must return a
        // non-null value.
        return key(items[idx])
    }
}
