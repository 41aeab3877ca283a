/*
 * Sends each page console message to Logcat with its level and line number.
 */
package vn.bririnix.referee.ui.camera

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

internal class CamWebChromeClient : WebChromeClient() {
    // Chuyển log console của trang sang Logcat.
    override fun onConsoleMessage(m: ConsoleMessage): Boolean {
        Log.i("CamWeb", "console[${m.messageLevel()}] ${m.message()} @${m.lineNumber()}")
        // Returning true marks the message as handled here.
        return true
    }
}
