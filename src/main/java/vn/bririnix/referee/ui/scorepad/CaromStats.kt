package vn.bririnix.referee.ui.scorepad

/**
 * Thống kê hiển thị của carom (HR, HR₂, lượt) — hàm thuần, tính từ các field gốc
 * (hr, hr2, run, turns).
 *
 * - HR (cao tổng)      = max(hr, run) — tính cả cú chấm của lượt đang đánh.
 * - HR₂ (cao chặng)    = run > hr → max(hr, hr₂); run > hr₂ (mà ≤ hr) → run;
 *   còn lại giữ hr₂.
 * - lượt               = turns (không âm) + (run > 0 ? 1 : 0).
 */
object CaromStats {

    /** Số lượt hiển thị = lượt đã đếm + lượt đang đánh dở (nếu run > 0). */
    fun gaInnings(turns: Int, run: Int): Int = turns.coerceAtLeast(0) + (if (run > 0) 1 else 0)

    /** HR (cao tổng) hiển thị = max(hr, run) — gồm cú chấm của lượt đang đánh. */
    fun hrHienThi(hr: Int, run: Int): Int = maxOf(hr, run)

    /** HR₂ (cao chặng) hiển thị, cập nhật theo run. */
    fun hr2HienThi(hr: Int, hr2: Int, run: Int): Int = when {
        // When run beats hr, the run becomes the new high and the old hr drops to second, e.g.
        // hr=7, hr2=4, run=9 shows 7.
        run > hr -> maxOf(hr, hr2)        // run vượt HR: cao chặng = max(HR cũ, hr₂)
        // Reached only when run ≤ hr, so run replaces hr2 without touching hr, e.g. hr=7, hr2=4,
        // run=5 shows 5.
        run > hr2 -> run                   // vượt hr₂ nhưng không phá HR: hr₂ = run
        else -> hr2                        // còn lại: hr₂ giữ
    }

    /**
     * Chốt thống kê khi kết thúc lượt: khi run vượt hr thì HR nhận run, HR₂ nhận hr cũ;
     * khi chỉ vượt hr₂ thì hr₂ nhận run. Trả (hr mới, hr2 mới).
     */
    fun chotSeRi(hr: Int, hr2: Int, run: Int): Pair<Int, Int> = when {
        // Mirrors hr2HienThi: hr=7, hr2=4, run=9 gives (9, 7), and hr2HienThi with the same inputs
        // showed 7.
        run > hr -> run to hr
        // Equal values never shift either slot, since both tests are strict.
        run > hr2 -> hr to run
        else -> hr to hr2
    }
}
