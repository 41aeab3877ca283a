package vn.bririnix.referee

// Default per-item lambda for the tournament list: always null.
object TournamentPickerNoContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument; the Nothing? return type lets it return only null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
