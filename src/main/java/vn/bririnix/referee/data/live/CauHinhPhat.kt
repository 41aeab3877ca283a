package vn.bririnix.referee.data.live

/**
 * Everything needed to start one broadcast; defaults give 720p at 2,500 kbps in the top-left
 * corner.
 */
data class CauHinhPhat(
    val dich: String,          // đích phát
    val cameraUrl: String,     // URL camera nguồn
    val chatLuong: ChatLuong = ChatLuong.VUA,
    val viTri: ViTriBang = ViTriBang.TREN_TRAI,
    val tiengCamera: Boolean = true,     // true = phát kèm tiếng camera
    // Giữ kết nối phát sau khi rớt.
    val giuSong: Boolean = false,
)
