/*
 * Handles picking the stream named st in the camera wizard. It sets the viewing URL at once and
 * resets the selection and error flags, then continues in scope. That background work re-probes
 * the URL for remote viewers and, if the stream is H265, asks the camera to switch to H264 while
 * fixing is true.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import vn.bririnix.referee.data.local.CameraCodec
import vn.bririnix.referee.data.local.CameraCreds
import vn.bririnix.referee.data.local.NetRoute

/** Chọn luồng: gán URL xem cho luồng vừa chọn, reset trạng thái rồi tự chuyển camera H265 sang H264 ở nền. */
internal class CameraWizardStreamSelect(
    private val st: String,
    private val host: Go2rtcHost,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val workingUrl: MutableState<String?>,
    private val selCam: MutableState<String?>,
    private val failAll: MutableState<Boolean>,
    private val camH265: MutableState<Boolean>,
    private val fixing: MutableState<Boolean>,
    private val user: MutableState<String>,
    private val pass: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val camIp = st.removePrefix("cam_").replace('_', '.').takeIf {
            it.matches(Regex("^\\d+\\.\\d+\\.\\d+\\.\\d+$"))
        }
        // Viewing is local when the go2rtc host is loopback or one of this device's own link
        // addresses; local viewing uses the MSE page, remote viewing uses the WebRTC page on the
        // host's IP.
        val tuMinh = host.ip == "127.0.0.1" ||
            host.ip in NetRoute.links(ctx).flatMap { it.ips }
        workingUrl.writeTo(
            if (tuMinh) "http://127.0.0.1:1984/stream.html?src=" + st + "&mode=mse"
            else "http://" + host.ip + ":1984/webrtc.html?src=" + st + "&media=video",
        )
        selCam.writeTo(camIp)
        failAll.writeTo(false)
        camH265.writeTo(false)
        scope.launch {
            // Chỉ khi xem từ xa: kiểm tra lại URL của luồng vừa chọn trên luồng IO.
            if (!tuMinh) {
                // The URL is snapshotted before probing so the later comparison can detect a newer
                // selection.
                val snap = workingUrl.read() ?: ""
                val resolved = withContext(Dispatchers.IO) {
                    CameraProbe.resolveWorkingUrl(ctx, snap)
                }
                // User có thể đã chọn sang luồng khác trong lúc probe.
                if (resolved != null && workingUrl.read() == snap) {
                    workingUrl.writeTo(resolved)
                }
            }
            // camH265 was reset to false before launch, so it only becomes true when this stream
            // reports H265.
            if (CameraCodec.streamCodec(host.ip, st) != "H265") return@launch
            camH265.writeTo(true)
            // With no parsed IP the camera cannot be reconfigured, and the H265 flag stays set.
            if (camIp == null) return@launch
            fixing.writeTo(true)
            // The first stored credential takes precedence over the typed user and password
            // fields.
            val cred = CameraCreds.all(ctx).firstOrNull()
            val u = cred?.user ?: user.read().trim()
            val pw = cred?.pass ?: pass.read().trim()
            val fixed = CameraCodec.forceH264(camIp, u, pw)
            // fixing is cleared whether or not forceH264 succeeded.
            fixing.writeTo(false)
            if (!fixed) return@launch
            // After a successful switch it waits 2.5 s and re-checks, clearing the flag only if
            // the codec has changed from H265.
            delay(2500)
            if (CameraCodec.streamCodec(host.ip, st) != "H265") {
                camH265.writeTo(false)
            }
        }
    }
}
