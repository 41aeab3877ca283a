package vn.bririnix.referee.ui.camera

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.replay.LocalCameraZoom
import vn.bririnix.referee.ui.replay.zoomPanLayer

/**
 * Chiếu trang camera qua `WebView` trong bảng điểm. Khi có trạng thái zoom
 * (`LocalCameraZoom`) thì `zoomPanLayer` phóng/kéo cả khung trang.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CameraWebView(url: String, modifier: Modifier = Modifier, audioOn: Boolean = false) {
    // App đang chạy nền thì không dựng trang, chỉ vẽ ô đen.
    if (!rememberAppDangHien()) { ODenKhiNen(modifier); return }
    var lastUrl by remember { mutableStateOf("") }
    // A null loadError means there is nothing to show. CamWebViewClient sets it to null after a
    // clean load.
    var loadError by remember { mutableStateOf<String?>(null) }
    // Mã phiên xem do `CameraPicture` cấp, đóng lại trong `onRelease`.
    val sessionId = remember { LongArray(1) }
    val ctx = LocalContext.current
    // This effect runs again only when url changes, and each time it asks CameraPicture for a new
    // session. onRelease closes only the most recent one.
    LaunchedEffect(url) {
        CameraPicture.ganThuMuc(ctx)
        sessionId[0] = CameraPicture.batDauXem("mse")
    }
    // When zoom is null, the view is neither clipped nor pan-zoomed.
    val zoom = LocalCameraZoom.current
    // Có zoom thì cắt phần phóng to tràn ra ngoài khung.
    Box(
        modifier = modifier.then(if (zoom != null) Modifier.clipToBounds() else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        AndroidView(
        factory = { ctx ->
            if (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            WebView(ctx).apply {
                // The black background avoids a white flash before the page paints.
                setBackgroundColor(android.graphics.Color.BLACK)
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Cho trang tự phát video mà không cần người dùng chạm.
                settings.mediaPlaybackRequiresUserGesture = false
                // The bridge is registered as GikidiCam. The health script in CamWebViewClient
                // calls GikidiCam.mat and GikidiCam.coHinh and skips its report when the name is
                // missing.
                addJavascriptInterface(CamPictureBridge(), "GikidiCam")
                webViewClient = CamWebViewClient(
                    loadError = { loadError = it },
                    audioOn = audioOn,
                )
                // Without a chrome client, console output from the injected scripts would not
                // reach Logcat.
                webChromeClient = CamWebChromeClient()
            }
        },
        modifier = Modifier
            .fillMaxSize()
            .then(if (zoom != null) Modifier.zoomPanLayer(zoom) else Modifier),
        // Đóng phiên xem trước, rồi dừng nạp và bỏ trang trước khi `destroy()`.
        onRelease = { web ->
            CameraPicture.dongKhung(sessionId[0])
            runCatching { web.stopLoading(); web.loadUrl("about:blank") }
            web.destroy()
        },
        update = { web ->
            if (lastUrl != url) {
                // lastUrl starts as "", so the first update always loads the page.
                lastUrl = url
                // The URL is loaded only when it differs from the last one, because update also
                // runs on other recompositions, such as audioOn changes, and must not restart the
                // stream.
                web.loadUrl(url)
            }
            // Tắt/bật tiếng ngay, không cần nạp lại trang.
            web.evaluateJavascript(
                "(function(){var v=document.querySelector('video');if(v)v.muted=${!audioOn};})();", null)
        },
    )
    // Trang nạp lỗi: hiện lý do ngay trên khung.
    loadError?.let { err ->
        Text(
            text = String.format(I18n.s.camWebErrFmt, err),
            modifier = Modifier
                .align(Alignment.Center).padding(12.dp)
                .background(Color(0xB3000000)).padding(10.dp),
            color = Color(0xFFFCA5A5), fontSize = 13.sp, textAlign = TextAlign.Center)
    }
    }
}
