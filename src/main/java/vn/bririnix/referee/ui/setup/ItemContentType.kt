/*
 * Maps a list index to the content type of that list's item.
 */
package vn.bririnix.referee.ui.setup

private class ItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
