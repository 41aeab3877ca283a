package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableLongState

import kotlinx.coroutines.delay

import vn.bririnix.referee.data.local.CameraPicture

/** Mỗi 2 giây cập nhật số giây camera không có hình (-1 nếu không đang xem hoặc chưa tới 12 giây). */
internal suspend fun watchCameraPicture(camMatHinhGiayState: MutableLongState) {
    while (true) {
        // Values under 12 seconds, or any value while not watching, become -1; e.g. 8 gives -1, 14
        // gives 14.
        camMatHinhGiayState.longValue = CameraPicture.giayKhongHinh().takeIf { CameraPicture.dangXem && it >= 12 } ?: -1
        delay(2_000)
    }
}
