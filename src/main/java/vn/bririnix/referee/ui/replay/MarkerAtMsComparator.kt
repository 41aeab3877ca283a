package vn.bririnix.referee.ui.replay

import vn.bririnix.referee.data.local.RecMarker

/** Sắp xếp marker tăng dần theo atMs. */
class MarkerAtMsComparator<T> : Comparator<RecMarker> {

    /**
     * Markers with equal atMs compare as 0, so a stable sort keeps their existing order. The type
     * parameter T is never used.
     */
    override fun compare(a: RecMarker, b: RecMarker): Int {
        return compareValues(a.atMs, b.atMs)
    }
}
