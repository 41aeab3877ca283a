/*
 * Holds one player's live scoreboard row, which DungBangDiem fills, leaving hr and seri zero when
 * counting racks.
 */
package vn.bririnix.referee.data.live

data class NguoiSong(
    val ten: String, val diem: Int, val dangDanh: Boolean = false,
    val hr: Int = 0, val seri: Int = 0, val mucTieu: Int = 0,
)
