/*
 * Turns a per-item key function into an index-based one by reading the clip at that index.
 */
package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.RecClip

class ItemsKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<RecClip>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
