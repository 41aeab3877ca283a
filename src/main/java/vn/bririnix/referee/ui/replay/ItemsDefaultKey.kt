/*
 * A key function that returns null for every item it is given.
 */
package vn.bririnix.referee.ui.replay

object ItemsDefaultKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
