package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.RecSession

/**
 * Content-type wrapper for the ReplayScreen session lists.
 *
 * Maps a list index to the content type that [contentType] gives
 * for the session at that index.
 */
internal class SessionItemContentType(
    private val contentType: (RecSession) -> Any?,
    private val items: List<RecSession>,
) : (Int) -> Any? {
    /**
     * The content type is read from the session, so items are grouped by what contentType returns
     * for them, not by where they sit in the list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
