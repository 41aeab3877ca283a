/*
 * Scans the device's networks for RTSP cameras and go2rtc hosts, lets the user pick a go2rtc
 * stream or a camera plus credentials, and hands back the first URL that plays through onDone. All
 * wizard state lives in MutableState values remembered by CameraWizard and passed by reference
 * into rescan, mergeScan and the row helpers, so those functions change the screen directly. A
 * camera is tested by running CameraProbe.probeRtsp over the candidate URLs from candsFor, in
 * order, until one succeeds. A separate button builds a JSON report of camera, decoder, speaker,
 * network and log data and sends it through RefereeRepository.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.json.JSONObject
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.data.local.GiaiMa
import vn.bririnix.referee.data.local.LoaMay
import vn.bririnix.referee.data.local.NetRoute
import vn.bririnix.referee.data.local.OnvifDiscovery
import vn.bririnix.referee.ui.camera.LiveCameraAuto
import vn.bririnix.referee.ui.camera.isWebRtcUrl
import vn.bririnix.referee.ui.i18n.I18n

/**
 * ACCENT and GREEN are internal so other code in the module can use them; the rest of the palette
 * is private to this file.
 */
internal val ACCENT = Color(0xFF0EA5E9)
internal val GREEN = Color(0xFF16A34A)
private val BG = Color(0xFF0F172A)
private val TXT = Color(0xFFE2E8F0)
private val RED = Color(0xFFFCA5A5)

/**
 * writeTo and read only wrap the value property of a MutableState as functions.
 */
internal fun <T> MutableState<T>.writeTo(v: T) { value = v }
internal fun <T> MutableState<T>.read(): T = value

/** Cổng TCP mở, nối qua đường mạng của [net] nếu có. */
internal fun portOpen(net: ScanNet, ip: String, port: Int, timeoutMs: Int): Boolean = runCatching {
    (net.link?.network?.socketFactory?.createSocket() ?: Socket()).use { it.connect(InetSocketAddress(ip, port), timeoutMs) }
    // Reaching true means connect finished within timeoutMs; refused, unreachable or timed-out
    // connects throw, and getOrDefault turns that into false. Without a link network a plain
    // Socket on the default route is used.
    true
}.getOrDefault(false)

/** Dải quét: dải IPv4 của từng đường mạng; thuộc tính `referee.scan.subnet` (vd "127.9.9") thay thế. */
internal fun scanNets(ctx: Context): List<ScanNet> =
    System.getProperty("referee.scan.subnet")?.let { listOf(ScanNet(it, null)) }
        ?: NetRoute.links(ctx).flatMap { l -> l.ips.map { ScanNet(it.substringBeforeLast('.'), l) } }.distinctBy { it.prefix }

/** Quét một dải gõ tay (không ONVIF). */
internal suspend fun quetDaiNgoai(tienTo: String): ScanResult =
    coroutineScope { quetCacDai(listOf(ScanNet(tienTo, null)), false, Semaphore(64)) }

/** Quét lại mạng của máy; nhớ máy go2rtc thấy được vào [lastPc]. */
internal suspend fun rescan(
    ctx: Context, scanning: MutableState<Boolean>, selCam: MutableState<String?>, workingUrl: MutableState<String?>,
    failAll: MutableState<Boolean>, myNet: MutableState<String>, result: MutableState<ScanResult>, lastPc: MutableState<String>,
) {
    // Selection, tested URL and failure flag are cleared first so results from the previous scan
    // do not sit beside the new list.
    scanning.value = true; selCam.value = null; workingUrl.value = null; failAll.value = false
    val nets = scanNets(ctx)
    // Only the first network's prefix is shown; with no networks it stays empty, which hides the
    // network line in the UI.
    myNet.value = nets.firstOrNull()?.prefix.orEmpty()
    // coroutineScope makes rescan wait for the whole scan, so scanning turns false only after
    // result holds the new lists; true asks for the ONVIF pass that the manual range scan leaves
    // off.
    result.value = coroutineScope { quetCacDai(nets, true, Semaphore(64)) }
    // lastPc changes only when a go2rtc host is found, so a missing host stays remembered and the
    // screen can warn that it is offline.
    result.value.go2rtc.firstOrNull()?.let { lastPc.value = it.ip }
    scanning.value = false
}

/** Các URL RTSP thường gặp theo hãng; hãng ONVIF báo được thì thử trước. */
internal fun candsFor(ip: String, user: String, pass: String, brand: String?): List<Cand> {
    // User and password are URL-encoded so characters such as '@' or ':' keep the authority valid;
    // user "admin" with pass "a@b" gives "admin:a%40b@". A blank user drops the credentials
    // entirely.
    val cred = if (user.isBlank()) "" else "${Uri.encode(user)}:${Uri.encode(pass)}@"
    // The Boolean key sorts matching brands first and the stable sort keeps the rest in listed
    // order; brand "HIKVISION DS-2CD" matches "Hikvision" ignoring case, while the ONVIF entry has
    // no brand and never moves up.
    return listOf(
        Cand("Hikvision", "rtsp://$cred$ip:554/Streaming/Channels/102", "Hikvision"),
        Cand("Dahua/Imou", "rtsp://$cred$ip:554/cam/realmonitor?channel=1&subtype=1", "Dahua"),
        Cand("ONVIF", "rtsp://$cred$ip:554/onvif1", null),
    ).sortedByDescending { c -> c.brand != null && brand?.contains(c.brand, true) == true }
}

/**
 * clip comes before background and clickable so the rounded shape bounds both the fill and the
 * touch ripple; the inner padding enlarges the tappable area.
 */
@Composable
internal fun DeviceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Text(label, color = TXT, fontSize = 15.sp,
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(8.dp))
            .background(if (selected) Color(0xFF1D4ED8) else Color(0xFF1E293B)).clickable(onClick = onClick)
            .padding(12.dp))
}

/**
 * Trình hướng dẫn camera: quét mạng (cổng RTSP 554, máy go2rtc :1984, ONVIF), chọn luồng go2rtc
 * hoặc camera + tài khoản rồi thử RTSP; camera H.265 được đổi sang H.264. Bấm DÙNG → [onDone] với URL.
 */
@Composable
fun CameraWizard(onDone: (String) -> Unit, onClose: () -> Unit, currentUrl: String) {
    val s = I18n.s
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true because the LaunchedEffect below scans as soon as the wizard opens.
    val scanning = remember { mutableStateOf(true) }
    val result = remember { mutableStateOf(ScanResult(emptyList(), emptyList())) }
    val selCam = remember { mutableStateOf<String?>(null) }
    val workingUrl = remember { mutableStateOf<String?>(null) }
    val failAll = remember { mutableStateOf(false) }
    val failWhy = remember { mutableStateOf("") }
    val camH265 = remember { mutableStateOf(false) }
    val fixing = remember { mutableStateOf(false) }
    val myNet = remember { mutableStateOf("") }
    // When the current URL is a WebRTC URL its host is remembered, so the offline warning works
    // even if the first scan misses that host.
    val lastPc = remember { mutableStateOf(if (isWebRtcUrl(currentUrl)) Uri.parse(currentUrl).host.orEmpty() else "") }
    val user = remember { mutableStateOf("admin") }
    val pass = remember { mutableStateOf("") }
    val ipTay = remember { mutableStateOf("") }
    // True while a manually typed range is being scanned; it disables the scan button and shows
    // the scanning text.
    val quetNgoai = remember { mutableStateOf(false) }
    // Holds the progress text; while it is non-blank a probe loop is running.
    val testing = remember { mutableStateOf("") }
    val diag = remember { mutableStateOf("") }
    // LaunchedEffect(Unit) runs once when the wizard enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { rescanAction(ctx, scanning, selCam, workingUrl, failAll, myNet, result, lastPc) }

    Column(Modifier.fillMaxSize().background(BG).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(s.wzTitle, color = TXT, fontSize = 20.sp)
            Text("✕", color = TXT, fontSize = 22.sp, modifier = Modifier.clickable(onClick = onClose))
        }
        if (scanning.value || quetNgoai.value) Text(s.wzScanning, color = ACCENT)
        if (myNet.value.isNotBlank()) Text(String.format(s.wzMyNet, myNet.value), color = TXT, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(ipTay.value, { ipTay.value = it }, label = { Text(s.wzIpTay) }, singleLine = true)
            Button(onClick = {
                val t = ipTay.value.trim()
                val full = t.count { it == '.' } == 3
                scope.launch { mergeScan(if (full) t.substringBeforeLast('.') else t, t.takeIf { full }, quetNgoai, result) }
            }, enabled = !quetNgoai.value && ipTay.value.isNotBlank()) { Text(s.wzIpTayBtn) }
        }
        // The result is read once so the whole frame draws from the same scan.
        val r = result.value
        if (!scanning.value && lastPc.value.isNotBlank() && r.go2rtc.none { it.ip == lastPc.value }) {
            Text(String.format(s.wzPcOff, lastPc.value), color = RED, fontSize = 13.sp)
        }
        // weight(1f) gives the list only the leftover height, keeping the credential fields and
        // buttons below it on screen.
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            if (r.cams.isNotEmpty()) {
                item { CameraWizardFoundHeader(s).invoke(this) }
                items(r.cams.size) { i -> DeviceItemContent(r.cams, result, selCam, workingUrl, failAll).invoke(this, i) }
            }
            if (r.go2rtc.isNotEmpty()) item { CameraWizardFoundGo2rtcItem(s).invoke(this) }
            // Each go2rtc host adds its own items block with one row per stream.
            r.go2rtc.forEach { host ->
                items(host.streams.size) { i ->
                    with(DeviceRowItemContent(host.streams, host, ctx, scope, workingUrl, selCam, failAll, camH265, fixing, user, pass)) { invoke(i) }
                }
            }
            // The empty-state text waits for the scan to finish so it does not flash during
            // scanning.
            if (!scanning.value && r.cams.isEmpty() && r.go2rtc.isEmpty()) item {
                Text(s.wzNone, color = TXT); Text(s.wzNoneHint, color = TXT, fontSize = 12.sp)
            }
        }
        // Credentials are asked for only while a camera is chosen and nothing works yet; a working
        // URL replaces them with the preview.
        val cam = selCam.value
        if (cam != null && workingUrl.value == null) {
            Text(s.wzCredHint, color = TXT, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(user.value, { user.value = it }, label = { Text(s.wzUser) }, singleLine = true)
                OutlinedTextField(pass.value, { pass.value = it }, label = { Text(s.wzPass) }, singleLine = true)
            }
            // Disabled while testing so two probe loops cannot run at once.
            Button(enabled = testing.value.isBlank(), onClick = {
                val brand = result.value.onvif[cam]?.let { OnvifDiscovery.brandLabel(it) }
                val cands = candsFor(cam, user.value.trim(), pass.value.trim(), brand)
                scope.launch {
                    failAll.value = false
                    // Candidates run one after another, each bounded by probeRtsp's 8 s default,
                    // so three failures take about 24 s.
                    for ((i, c) in cands.withIndex()) {
                        // The index is shown one-based, e.g. 1 of 3.
                        testing.value = String.format(s.wzTestingFmt, i + 1, cands.size)
                        val why = CameraProbe.probeRtsp(ctx, c.url)
                        // The first URL that plays wins and later candidates are skipped.
                        if (why == null) { workingUrl.value = c.url; break }
                        // Only the last failure reason is kept, so the message below describes the
                        // last candidate tried.
                        failWhy.value = why
                    }
                    failAll.value = workingUrl.value == null
                    testing.value = ""
                }
            }) { Text(s.wzTest) }
            if (testing.value.isNotBlank()) Text(testing.value, color = ACCENT)
            // "401" or "nauthorized" (matching either capitalisation of Unauthorized) means wrong
            // credentials; "refused" or the probe's "timeout" means no RTSP service; any other
            // reason gets the generic message.
            if (failAll.value) Text(when {
                "401" in failWhy.value || "nauthorized" in failWhy.value -> s.wzFailAuth
                "refused" in failWhy.value || "timeout" in failWhy.value -> s.wzFailNoRtsp
                else -> s.wzFailAll
            }, color = RED, fontSize = 13.sp)
        }
        // camH265 and fixing are handed to the go2rtc stream rows, which set them.
        if (camH265.value) Text(if (fixing.value) s.camFixingH264 else s.camNeedH264Title, color = RED, fontSize = 13.sp)
        val url = workingUrl.value
        if (url != null) {
            Text(s.wzOk, color = GREEN)
            LiveCameraAuto(url, Modifier.fillMaxWidth().height(160.dp))
            Button(onClick = { onDone(url) }) { Text(s.wzUseThis) }
        } else if (cam == null) Text(s.wzPickHint, color = TXT, fontSize = 12.sp)
        Button(enabled = !scanning.value, onClick = {
            scope.launch { rescanAction(ctx, scanning, selCam, workingUrl, failAll, myNet, result, lastPc) }
        }) { Text(s.wzRescan) }
        // Chẩn đoán cho kỹ thuật: camera, giải mã, loa, đường mạng và nhật ký máy gửi lên server.
        Button(enabled = diag.value != s.wzDiagSending, onClick = {
            diag.value = s.wzDiagSending
            scope.launch {
                // The report is built on the IO dispatcher, off the main thread.
                val json = withContext(Dispatchers.IO) {
                    JSONObject().put("camera", CameraPicture.json()).put("giai_ma", GiaiMa.json())
                        .put("loa", LoaMay.json(ctx)).put("mang", NetRoute.forceFix(ctx, currentUrl))
                        .put("nhat_ky", CameraPicture.docNhatKy()).toString()
                }
                val code = RefereeRepository.get(ctx).sendDiagnostics(json)
                // A non-null code is put into the sent message; null shows the error text.
                diag.value = if (code != null) String.format(s.wzDiagSentFmt, code) else s.wzDiagErr
            }
        }) { Text(s.wzDiagBtn) }
        // The status stays visible after sending; the send button is disabled only while the text
        // equals the sending string.
        if (diag.value.isNotBlank()) Text(diag.value, color = ACCENT, fontSize = 12.sp)
    }
}
