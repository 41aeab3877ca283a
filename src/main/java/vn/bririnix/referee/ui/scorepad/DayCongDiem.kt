package vn.bririnix.referee.ui.scorepad

/**
 * Dãy hằng số cộng/trừ điểm nhanh cho người ghi — THUẦN DỮ LIỆU, chọn theo
 * discipline và chế độ rack.
 */
object DayCongDiem {

    // Carom-family: Ba băng và Libre.
    const val BA_BANG = "carom"
    /**
     * Only LIBRE gets the large row; any other discipline string, BA_BANG included, gets an empty
     * list from hangLon.
     */
    const val LIBRE = "carom-libre"

    /** Hàng chính (rack=true: chỉ ±1). */
    fun hangChinh(discipline: String, rack: Boolean): List<Int> = when {
        // The rack check comes first, so it overrides every discipline.
        rack -> listOf(-1, 1)
        discipline == BA_BANG -> listOf(-2, -1, 1, 2, 3, 4, 8, 10)
        else -> listOf(-1, 1, 2, 3)
    }

    /** Hàng lớn — chỉ có ở Libre khi không rack. */
    fun hangLon(discipline: String, rack: Boolean): List<Int> =
        if (rack || discipline != LIBRE) emptyList() else listOf(5, 10, 20, 50, 100)

    /** Nhãn hiển thị của một hằng dạng ±N, ÂM dùng dấu trừ U+2212. */
    fun nhan(n: Int): String = if (n > 0) "+$n" else "\u2212${-n}"
}
