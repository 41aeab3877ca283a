package vn.bririnix.referee.ui.replay

object NullItemKey : (Any?) -> Nothing? {

    /**
     * This returns null for every item, whatever the input.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
