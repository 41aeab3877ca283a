package vn.bririnix.referee.ui.replay

/** Phạm vi lấy video. @property ms giới hạn tính từ hiện tại (0 = cả trận). */
internal enum class PhamVi(val ms: Long) {
    BA_PHUT(3 * 60 * 1000L),
    MUOI_LAM_PHUT(15 * 60 * 1000L),
    /**
     * 0 means no limit, not a zero-length window, so code reading ms must treat 0 as the whole
     * match.
     */
    CA_TRAN(0L),
}
