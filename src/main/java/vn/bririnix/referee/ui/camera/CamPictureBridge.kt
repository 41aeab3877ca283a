package vn.bririnix.referee.ui.camera

import android.webkit.JavascriptInterface
import vn.bririnix.referee.data.local.CameraPicture

/**
 * Bridge cho JS trong WebView báo có hình / mất hình vào CameraPicture (nguồn "mse").
 */
internal class CamPictureBridge {
    /**
     * Called from WebView JavaScript on a binder thread, not the main thread. Reports go to
     * CameraPicture under source "mse".
     */
    @JavascriptInterface
    fun coHinh(rong: Int, cao: Int, doSang: Int, doTuongPhan: Int) {
        CameraPicture.coHinh("mse", rong, cao, doSang, doTuongPhan)
    }
    @JavascriptInterface
    fun mat(loi: String) { CameraPicture.mat("mse", loi) }
}
