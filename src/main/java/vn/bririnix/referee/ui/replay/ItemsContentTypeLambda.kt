/*
 * Turns a per-item content-type function into an index-based one by looking up the clip at that
 * position.
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.RecClip

class ItemsContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<RecClip>,
) : Function1<Int, Any?> {
    /**
     * The index must be within the list, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
