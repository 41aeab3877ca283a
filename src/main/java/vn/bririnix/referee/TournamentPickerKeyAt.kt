/*
 * Turns a per-item key function into an index-based lookup over the items list.
 */
package vn.bririnix.referee

class TournamentPickerKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
