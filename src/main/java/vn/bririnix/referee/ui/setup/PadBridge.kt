package vn.bririnix.referee.ui.setup

import android.webkit.JavascriptInterface

/**
 * Cầu JS↔native cho WebView: JS gọi `camRect/docDiem` → chuyển tiếp sang callback. Pure bridge, không state.
 */
class PadBridge(
    private val onRect: (Double, Double, Double, Double, Double) -> Unit,
    private val onScore: (String, Int, Int) -> Unit,
) {
    /**
     * Called from JavaScript on a WebView thread, not the main thread, so callbacks that touch UI
     * must switch threads themselves.
     */
    @JavascriptInterface fun camRect(x: Double, y: Double, w: Double, h: Double, dpr: Double) { onRect(x, y, w, h, dpr) }
    @JavascriptInterface fun docDiem(name: String, amount: Int, total: Int) { onScore(name, amount, total) }
}
