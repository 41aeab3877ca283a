/*
 * Turns a per-item content-type function into an index-based lookup over the items list.
 */
package vn.bririnix.referee

class TournamentPickerContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
