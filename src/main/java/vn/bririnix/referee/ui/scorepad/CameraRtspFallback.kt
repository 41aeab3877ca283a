package vn.bririnix.referee.ui.scorepad

import android.os.SystemClock
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.CameraPicture

/** Camera khong co hinh >=25s, khong delay va khong co lan xem lai -> doi 1v1 sang duong khac
 *  (RTSP -> trang web, hoac nguoc lai). Co cooldown 30s de khoi doi qua lai lien tuc. */
internal suspend fun cameraRtspFallback(
    camRtspUrl: String?,
    effDelay: Int,
    camMatHinhGiay: MutableLongState,
    reviewAt: MutableState<Long?>,
    camDoiDuongLuc: MutableLongState,
    camDungTrangWeb: MutableState<Boolean>,
) {
                // Switches only while an RTSP URL exists, the picture has been missing 25s or
                // more, there is no delay and no replay is open; otherwise the current path is
                // kept.
                if (camRtspUrl != null &&
                    (camMatHinhGiay.longValue) >= 25 &&
                    effDelay <= 0 && (reviewAt.value) == null) {
                    val nowDoi = SystemClock.elapsedRealtime()
                    // Zero means never switched, so the first switch is immediate; after that at
                    // least 30000 ms must pass, e.g. a switch at 100000 blocks until 130000.
                    if ((camDoiDuongLuc.longValue) == 0L || nowDoi - (camDoiDuongLuc.longValue) >= 30_000L) {
                        camDoiDuongLuc.longValue = nowDoi
                        camDungTrangWeb.value = !(camDungTrangWeb.value)
                        // Logs the new path, read after the flip above.
                        CameraPicture.ghi("1v1: ${(camMatHinhGiay.longValue)}s khong hinh -> doi sang " +
                            (if ((camDungTrangWeb.value)) "trang web" else "rtsp native"))
                    }
                }
}
