package vn.bririnix.referee.data.live

// Bảng điểm trực tiếp.
data class BangDiemSong(
    val nguoi: List<NguoiSong>,
    val inning: Int = 0,
    val theLoai: String = "",
    val demVan: Boolean = false,
    val tieuDe: String = "",
    val ketThuc: Boolean = false,
)
