package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.RecSession

/**
 * Maps a list index to the key that [key] gives for the session
 * at that index.
 */
internal class SessionItemKey(
    private val key: (RecSession) -> Any?,
    private val items: List<RecSession>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items; the key comes from the session, not the position, so it
     * stays with that session when the list reorders.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
