package vn.bririnix.referee.data.live

/** Vị trí góc bảng điểm trên khung hình. */
enum class ViTriBang { TREN_TRAI, TREN_PHAI, DUOI_TRAI, DUOI_PHAI }
