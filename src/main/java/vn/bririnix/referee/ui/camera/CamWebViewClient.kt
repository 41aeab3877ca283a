/*
 * Tracks the loads of a camera page in a WebView, reports failures, and injects a script that
 * keeps the video visible and reports on it. onPageStarted clears the error flag. Then exactly one
 * of the two onReceivedError overloads, chosen by SDK level, sets the flag and reports a
 * main-frame failure through the loadError callback and CameraPicture.mat, and schedules a reload.
 * onPageFinished clears the shown error only when no main-frame error happened since the last page
 * start. It then injects the script, which fits and mutes the video, reloads the page when no
 * frames play, and reports frame health through the page's GikidiCam object.
 */
package vn.bririnix.referee.ui.camera

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import vn.bririnix.referee.data.local.CameraPicture

/**
 * loadError receives a description when a load fails and null when a load finishes without error.
 * audioOn is fixed for this instance and is written into each injected script as the literal value
 * of muted, so muted is true unless audioOn is set.
 */
internal class CamWebViewClient(
    private val loadError: (String?) -> Unit,
    private val audioOn: Boolean,
) : WebViewClient() {

    /** Khung chính của lần nạp hiện tại đã báo lỗi hay chưa. */
    var hadError = false
    /**
     * This runs at the start of each load, including the delayed reload and the script's
     * location.reload, so each attempt is judged only on its own errors.
     */
    override fun onPageStarted(v: WebView?, url: String?, f: Bitmap?) {
        hadError = false   // mỗi lần nạp trang mới thì xoá cờ lỗi
    }

    // Từ API 23 dùng bản này; bản cũ bên dưới chỉ chạy trên máy cũ hơn.
    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(v: WebView?, req: WebResourceRequest?, err: WebResourceError?) {
        // Each overload checks the SDK level, so a single failure is reported by only one of them.
        // This one acts only on API 23 and up.
        if (Build.VERSION.SDK_INT < 23) return
        Log.e("CamWeb", "load error code=${err?.errorCode} desc=${err?.description} url=${req?.url}")
        // Failures of subresources, and errors with no request, are only logged. Only a main-frame
        // failure counts as a failed load and triggers a retry.
        if (req != null && req.isForMainFrame) mainFrameError(v, err?.description?.toString())
    }
    @Suppress("DEPRECATION")
    override fun onReceivedError(v: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Below API 23 this overload carries no frame information, so every error it receives is
        // treated as a main-frame failure.
        if (Build.VERSION.SDK_INT >= 23) return
        Log.e("CamWeb", "load error code=$errorCode desc=$description url=$failingUrl")
        mainFrameError(v, description)
    }

    // Báo lỗi lên giao diện và `CameraPicture`, rồi 5 giây sau thử nạp lại trang.
    private fun mainFrameError(v: WebView?, desc: String?) {
        // The flag is set first, so the onPageFinished of the same load keeps the error message
        // instead of clearing it.
        hadError = true
        // A null description becomes "ERR", so the UI always receives non-null text while a load
        // is failing.
        loadError(desc ?: "ERR")
        // This uses the same "mse" key that CameraWebView passes to CameraPicture.batDauXem.
        CameraPicture.mat("mse", "khong nap duoc trang: ${desc ?: "ERR"}")
        // Each failure schedules one reload 5000 ms later. If that reload fails too, it schedules
        // the next, which gives a retry about every 5 s until a load succeeds. runCatching
        // swallows any exception that reload throws.
        v?.postDelayed({ runCatching { v.reload() } }, 5000)
    }

    /**
     * The script is injected on every finished load, so each reload installs fresh observers and
     * timers. The backup interval stops after its 41st tick, about 20.5 s at 500 ms. The watchdog
     * counts consecutive 5 s checks in which the video is missing, has videoWidth 0 or readyState
     * below 2, or is paused. The third such check, about 15 s, reloads the page, and any playing
     * check resets the count. The health timer shrinks the frame to 64×36, which is 2304 pixels,
     * and averages R, G and B per pixel.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        // A load that had a main-frame error keeps its message, while a clean load clears it by
        // passing null.
        if (!hadError) loadError(null)
        // In the health report, sang is the mean pixel value and tuongPhan is max minus min, both
        // on a 0 to 255 scale. For example, a flat grey frame at 128 gives sang 128 and tuongPhan
        // 0. When drawImage or getImageData throws, both stay at -1 but coHinh is still sent with
        // the video size. A page with no GikidiCam object gets no report.
        Log.i("CamWeb", "pageFinished $url")
        // Ép video lấp khung, đặt tiếng theo công tắc, tự nạp lại khi mất hình
        // và báo tình trạng khung hình ra ngoài qua `GikidiCam`.
        if (view != null) view.evaluateJavascript("""
                            (function(){
                              var st = document.createElement('style');
                              st.textContent = 'html,body{margin:0;background:#000;overflow:hidden}';
                              document.head.appendChild(st);
                              function fit(){
                                var v0 = document.querySelector('video');
                                if (!v0) return;
                                v0.removeAttribute('controls');
                                v0.style.cssText = 'position:fixed;left:0;top:0;width:' + innerWidth +
                                  'px;height:' + innerHeight + 'px;object-fit:contain;background:#000';
                                v0.muted = ${!audioOn};  // tắt tiếng mic camera (ẹc ẹc) trừ khi bật
                                if (v0.play) v0.play().catch(function(){});
                              }
                              addEventListener('resize', fit);
                              fit(); setTimeout(fit, 500); setTimeout(fit, 2000);
                              // 🔴 TRANG MSE TẠO THẺ <video> MUỘN.
                              // `webrtc.html` có sẵn thẻ video trong HTML nên ba mốc trên là đủ.
                              // `stream.html?mode=mse` thì thẻ video do web component dựng SAU khi
                              // WebSocket nối xong và MSE khởi tạo — trên hộp D01 yếu, việc đó xong
                              // muộn hơn 2 giây. Lúc `fit()` chạy chưa có thẻ nào ⇒ không ép được
                              // kích thước ⇒ dính lỗi viewport cao 0 ⇒ MÀN ĐEN,
                              // trong khi mở CÙNG địa chỉ đó bằng Chrome trên chính máy thì LÊN HÌNH.
                              // ⇒ Rình thẻ video xuất hiện, và ép lại mỗi khi video có khung đầu.
                              new MutationObserver(function(){
                                var v1 = document.querySelector('video');
                                if (v1 && !v1.__daRinh) {
                                  v1.__daRinh = 1;
                                  v1.addEventListener('loadedmetadata', fit);
                                  v1.addEventListener('resize', fit);
                                  v1.addEventListener('playing', fit);
                                }
                                fit();
                              }).observe(document.documentElement, {childList:true, subtree:true});
                              // Lưới an toàn: ép lại đều trong 20 giây đầu, phòng khi trình duyệt
                              // dựng video theo cách không sinh mutation nào bắt được.
                              var dem = 0;
                              var hen = setInterval(function(){
                                fit(); if (++dem > 40) clearInterval(hen);
                              }, 500);
                              // 🔴 CANH GÁC: KHÔNG CÓ HÌNH THÌ TỰ NẠP LẠI.
                              // Trang mở TRƯỚC khi luồng sẵn sàng — bộ phát vừa khởi động lại (cài
                              // đè app), hoặc luồng đầu ghi vừa được khai — thì nó nằm im VĨNH VIỄN,
                              // không tự thử lại: đo được `consumers: null` trong khi trang vẫn hiện.
                              // Trên bảng điểm treo tường thì đó là ĐEN MÃI cho tới khi có người
                              // chạm vào. Với nguồn đầu ghi cũng vậy: mở cùng địa
                              // chỉ bằng Chrome thì lên hình, còn trong app thì đen và không kéo byte
                              // nào. ⇒ Cứ 5 giây soi một lần, ba lần liên tiếp không có khung hình
                              // thì nạp lại trang. Camera hỏng thật thì nó thử lại đều, tự lành ngay
                              // khi camera sống lại — không cần ai chạm.
                              var hong = 0;
                              setInterval(function(){
                                var v2 = document.querySelector('video');
                                var chay = v2 && v2.videoWidth > 0 && v2.readyState >= 2 && !v2.paused;
                                if (chay) { hong = 0; return; }
                                if (++hong >= 3) { hong = 0; location.reload(); }
                              }, 5000);
                              // 🔴 KHAI BÁO SỨC KHOẺ RA NGOÀI (CameraPicture.kt) — mỗi 5 giây.
                              // KHÔNG dừng ở `videoWidth > 0`: có khung hình mà toàn một màu
                              // (camera che ống kính, đèn tắt, trang bìa của đầu ghi) thì với
                              // người xem cũng là "không thấy gì". Vẽ hẳn khung hình ra canvas
                              // 64×36 rồi đọc pixel. Hạ cỡ trước khi đọc cho rẻ:
                              // trên hộp D01 yếu, đọc thẳng 704×576 mỗi 5 giây là phí.
                              var oCanvas = document.createElement('canvas');
                              oCanvas.width = 64; oCanvas.height = 36;
                              var oCtx = oCanvas.getContext('2d');
                              setInterval(function(){
                                if (!window.GikidiCam) return;
                                try {
                                  var v3 = document.querySelector('video');
                                  if (!v3 || !v3.videoWidth || v3.readyState < 2) {
                                    GikidiCam.mat(!v3 ? 'chua co the video'
                                      : (v3.readyState < 2 ? 'video chua co khung nao' : 'video rong'));
                                    return;
                                  }
                                  var sang = -1, tuongPhan = -1;
                                  try {
                                    oCtx.drawImage(v3, 0, 0, 64, 36);
                                    var d = oCtx.getImageData(0, 0, 64, 36).data;
                                    var tong = 0, min = 255, max = 0, n = 0;
                                    for (var i = 0; i < d.length; i += 4) {
                                      var s = (d[i] + d[i+1] + d[i+2]) / 3;
                                      tong += s; n++;
                                      if (s < min) min = s;
                                      if (s > max) max = s;
                                    }
                                    sang = Math.round(tong / n); tuongPhan = Math.round(max - min);
                                  } catch (e) { /* khung bị nhiễm nguồn khác: bỏ phần pixel */ }
                                  GikidiCam.coHinh(v3.videoWidth, v3.videoHeight, sang, tuongPhan);
                                } catch (e) { /* đừng để phép đo làm chết trang */ }
                              }, 5000);
                            })();
                            """.trimIndent(), null)
    }
}
