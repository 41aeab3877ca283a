/*
 * Lets the user start and stop a live stream in one of two kinds, chosen at the top of the screen
 * and saved through Prefs. The computer kind talks to a publisher at a base address: a loop polls
 * `LivePublisher.status` every 3 seconds, `startTo` checks that the destination is not already in
 * use, starts the stream and re-reads the status, and stopping goes through `stopLiveStream`,
 * which is handed the state holders. The scoreboard kind is handled by `PhatTuBangDiemPanel`,
 * which streams from this device through `PhatTuBangDiem`. Both kinds edit the same club key and
 * viewer URL held by the parent, and saved fields are written back as they change. The parent's
 * polled status also feeds the panel's `isCurrent` check.
 */
package vn.bririnix.referee.ui.live

import android.graphics.Bitmap
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.live.CauHinhPhat
import vn.bririnix.referee.data.live.ChatLuong
import vn.bririnix.referee.data.live.LivePublisher
import vn.bririnix.referee.data.live.PhatTuBangDiem
import vn.bririnix.referee.data.live.ViTriBang
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Màn hình LIVE STREAM.
 *
 * Hai KIỂU phát:
 *  • BẢNG ĐIỂM — cấu hình key + link CLB qua [PhatTuBangDiemPanel].
 *  • MÁY TÍNH — phát về key YouTube của CLB hoặc key YouTube/Facebook của khách.
 */
// Bảng màu cố định.
private val BG = Color(0xFF0F172A)
private val CARD = Color(0xFFF8FAFC)
private val TXT = Color(0xFF0F172A)
private val DIM = Color(0xFF64748B)
/**
 * RED fills the club start buttons and the error banners, and colours the text on the stop
 * buttons; GREEN is only used for the guest start button.
 */
private val RED = Color(0xFFDC2626)
private val GREEN = Color(0xFF059669)
private val AMBER = Color(0xFFF59E0B)

/**
 * `cameraUrl` supplies a default publisher address when none is saved, and is passed on to the
 * scoreboard panel; `onClose` runs when the user taps the close label.
 */
@Composable
fun LiveStreamScreen(cameraUrl: String, onClose: () -> Unit) {
    val s = I18n.s
    val ctx = LocalContext.current
    // Prefs is loaded once and only seeds the initial values. Click handlers further down call
    // `Prefs.load` again so they read the values as saved now.
    val prefs = remember { Prefs.load(ctx) }
    val scope = rememberCoroutineScope()

    // Uses the saved base if there is one, otherwise derives it from the camera URL; a null result
    // becomes "", which hides the start cards and shows the no-base warning. The State object is
    // kept so `stopLiveStream` can be given it.
    val baseS = remember { mutableStateOf(prefs.liveBase.ifBlank { LivePublisher.baseFromCameraUrl(cameraUrl).orEmpty() }) }
    var base by baseS
    var clubKey by remember { mutableStateOf(prefs.liveClubKey) }
    // Kept as a State object for the same reason as `baseS`: it is passed to `stopLiveStream`.
    val clubAutoS = remember { mutableStateOf(prefs.liveClubAuto) }
    var clubAuto by clubAutoS
    var clubUrl by remember { mutableStateOf(prefs.liveClubUrl) }
    // The guest key and guest platform are never saved, so they reset each time the screen opens.
    var guestKey by remember { mutableStateOf("") }
    var guestIsFb by remember { mutableStateOf(false) }
    val supportsModes = Build.VERSION.SDK_INT >= 24 // chọn kiểu phát chỉ có từ Android 7 (API 24) trở lên
    // Below API 24 this is forced to "may_tinh". Otherwise the saved kind is used, and if none is
    // saved the auto flag decides. Example: a blank `liveKieu` with `liveClubAuto` false gives
    // "bang_diem".
    var kieu by remember {
        mutableStateOf(
            if (!supportsModes) "may_tinh"
            else prefs.liveKieu.ifBlank { if (prefs.liveClubAuto) "may_tinh" else "bang_diem" }
        )
    }
    // Stays null until the first poll returns, so before then the screen counts as not live and
    // shows no unreachable warning.
    val statusS = remember { mutableStateOf<LivePublisher.LiveStatus?>(null) }
    var status by statusS
    // Shared with `stopLiveStream` through this State object, so that one flag blocks starting and
    // stopping at the same time.
    val busyS = remember { mutableStateOf(false) }
    var busy by busyS
    var err by remember { mutableStateOf<String?>(null) }

    // Poll trạng thái.
    LaunchedEffect(base) {
        // `LaunchedEffect` is keyed on base, so every edit cancels this loop and starts a new one
        // that polls at once. A blank base skips the call but keeps looping, and the old status is
        // left in place.
        while (true) {
            if (base.isNotBlank()) status = LivePublisher.status(base)
            delay(3000)
        }
    }

    // Only an explicit true counts as live; a null status or a null field gives false.
    fun dangPhat(st: LivePublisher.LiveStatus?) = st?.appLiveActive == true

    // Saves only the club key, base, auto flag and club URL, trimmed. The kind and the scoreboard
    // settings are stored separately through `saveLiveBangDiem`.
    fun saveCfg() = Prefs.saveLive(ctx, clubKey.trim(), base.trim(), clubAuto, clubUrl.trim())

    // The shared start path for the club and guest buttons; `dst` is the full destination URL
    // built by `LivePublisher`.
    fun startTo(dst: String) {
        // `busy` is only set inside the launched coroutine, so this check blocks taps made while
        // an earlier start or stop is still running.
        if (busy) return
        // Từ chối TRƯỚC khi gọi start nếu đích này đang được nguồn khác phát.
        if (status?.otherDsts?.any { it.trim() == dst.trim() } == true) {
            err = s.liveSameKeyBusy
            return
        }
        scope.launch {
            // Clears the previous error before trying again, so an old message does not stay next
            // to the new attempt.
            busy = true; err = null
            saveCfg()
            val state = LivePublisher.start(base.trim(), dst)
            // FAILED and SENDING each get their own message; any other state leaves `err` null.
            if (state == LivePublisher.StartState.FAILED) err = s.liveStartFail
            else if (state == LivePublisher.StartState.SENDING) err = s.liveSlowStart
            // Re-reads the status at once so the card changes to live without waiting up to 3 s
            // for the poll loop.
            status = LivePublisher.status(base.trim())
            // Đã phát lên key CLB → đăng ký link xem của CLB cho giải.
            val ky = clubKey.trim()
            // Registers the viewer link only when the start did not fail, a club URL and key are
            // set, and `dst` contains the club key. Example: a guest key that does not contain the
            // club key never registers.
            if (state != LivePublisher.StartState.FAILED && clubUrl.isNotBlank() && ky.isNotBlank() && dst.contains(ky)) {
                // Reloaded here, not taken from `prefs`, so a tournament id and PIN saved after
                // the screen opened are used.
                val p = Prefs.load(ctx)
                if (p.clubTournamentId.isNotBlank() && p.clubPin.isNotBlank()) {
                    RefereeRepository.get(ctx).registerStream(p.clubTournamentId, p.clubPin, clubUrl.trim())
                }
            }
            // Reached only after the status re-read and any registration have finished, so the
            // buttons stay disabled until then.
            busy = false
        }
    }

    // Header row, then the kind selector, then a scrolling column that takes the remaining height,
    // so the close button stays in view.
    Column(
        Modifier.fillMaxSize().background(BG).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the close label to the right edge.
            Text(s.liveTitle, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            Text(
                s.close, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(Color(0xFF334155))
                    .clickable { onClose() }.padding(horizontal = 16.dp, vertical = 10.dp),
            )
        }

        // ── Chọn KIỂU phát ──
        if (supportsModes) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // Each pair holds the code stored in `kieu` and its label; the chip whose code
                // matches `kieu` is highlighted.
                listOf("bang_diem" to s.liveKieuBangDiem, "may_tinh" to s.liveKieuMayTinh).forEach { (code, label) ->
                    val selected = kieu == code
                    // On click the chip saves the new kind through `saveLiveBangDiem` with the
                    // other scoreboard settings reloaded from Prefs, so those settings stay as
                    // they were.
                    Text(
                        label, color = if (selected) Color.White else Color(0xFFCBD5E1),
                        fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                            .background(Color(if (selected) 0xFF0EA5E9 else 0xFF334155))
                            .clickable { kieu = code; val now = Prefs.load(ctx); Prefs.saveLiveBangDiem(ctx, code, now.liveChatLuong, now.liveViTri, now.liveTieng, now.liveTuPhat) }
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                    )
                }
            }
        }

        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
        // Only one kind's controls are shown at a time; the two note lines at the end are shown
        // for both.
        if (kieu == "bang_diem") {
            // The club key and URL belong to this screen, so edits made in the panel reach the
            // computer kind and are saved through `saveCfg`. `isCurrent` is true if `dst` is one
            // of the other sources' destinations, or is the destination this publisher is live on.
            PhatTuBangDiemPanel(
                cameraUrl = cameraUrl, clubKey = clubKey, clubUrl = clubUrl,
                onClubKeyChange = { clubKey = it; saveCfg() },
                onClubUrlChange = { clubUrl = it; saveCfg() },
                isCurrent = { dst ->
                    val cur = status
                    (cur?.otherDsts?.any { it.trim() == dst.trim() } == true) ||
                        (cur?.appLiveActive == true && cur.appLiveDst.trim() == dst.trim())
                },
            )
        } else {

        // ── Trạng thái kênh + nút tắt ──
        val live = dangPhat(status)
        // The card background changes when `dangPhat` is true.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .background(Color(if (live) 0xFF7F1D1D else 0xFF1E293B)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (live) s.liveStatusOn else s.liveStatusOff,
                    color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f),
                )
                // The spinner shows while a start or stop is running.
                if (busy) CircularProgressIndicator(color = Color.White, strokeWidth = 3.dp, modifier = Modifier.height(22.dp))
            }
            if (live) {
                val dst = status?.appLiveDst.orEmpty()
                // Chỉ hiện phần đầu của dst và 4 ký tự cuối — không lộ key.
                Text(
                    dst.substringBefore("/live2/").substringBefore("/rtmp/") + "/…" + dst.takeLast(4),
                    color = Color(0xFFFCA5A5), fontSize = 13.sp,
                )
                Text(s.liveVerifyHint, color = AMBER, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Đang phát lên key CLB: hiện QR link xem của CLB.
                if (clubUrl.isNotBlank() && clubKey.isNotBlank() && dst.contains(clubKey.trim())) {
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Draws a QR code that encodes the trimmed club viewer URL.
                        QrImage(clubUrl.trim(), 132)
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(s.liveQrHint, color = TXT, fontSize = 17.sp, fontWeight = FontWeight.Black)
                            Text(clubUrl.trim(), color = DIM, fontSize = 13.sp)
                        }
                    }
                }
                Button(
                    onClick = {
                        if (!busy) scope.launch {
                            // stopLiveStream re-polls after stop so the view drops out of live mode
                            // without waiting for the next poll.
                            stopLiveStream(ctx, busyS, clubAutoS, baseS, statusS)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = RED),
                ) { Text(s.liveStop, fontSize = 17.sp, fontWeight = FontWeight.Black) }
            }
            // Shown whether or not this app is live, so the user sees that another source is also
            // publishing.
            if (status?.otherPublishActive == true) {
                Text(s.liveBusyWarn, color = AMBER, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        // Covers the time between tapping start and the status reporting live.
        if (busy && !live) Text(s.liveStarting, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // One banner shows the latest start error or missing-key message; it stays until the next
        // start clears it.
        err?.let { Text("⚠ $it", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(RED).padding(horizontal = 14.dp, vertical = 10.dp)) }

        // ── Địa chỉ máy phát ──
        OutlinedTextField(
            value = base,
            onValueChange = { base = it.trim() },
            textStyle = androidx.compose.ui.text.TextStyle(color = Color.White),
            label = { Text(s.liveBaseLabel, color = Color(0xFF94A3B8)) },
            singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )
        // There is no warning while the status is still null. After a poll, `reachable == false`
        // shows the same message as a blank base.
        if (base.isBlank() || (status != null && status?.reachable == false)) {
            Text(s.liveNoBase, color = AMBER, fontSize = 14.sp)
        }

        // ── MÁY TÍNH: chọn nơi phát + bắt đầu ──
        if (!dangPhat(status) && base.isNotBlank()) {
            // Both start cards are hidden while live and while the base is blank, so `startTo`
            // always has an address.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CARD).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(s.liveClubSection, color = TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // Each keystroke is passed through `sanitizeKey` before it is stored. Unlike the
                // toggles, the key is only saved when a start runs `saveCfg`.
                OutlinedTextField(
                    value = clubKey,
                    onValueChange = { clubKey = LivePublisher.sanitizeKey(it) },
                    label = { Text(s.liveClubKeyLabel) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                // Trimmed as typed, so no spaces can get into the URL that is registered and shown
                // as a QR code.
                OutlinedTextField(
                    value = clubUrl,
                    onValueChange = { clubUrl = it.trim() },
                    label = { Text(s.liveClubUrlLabel) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(s.liveAutoLabel, color = TXT, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                    // Saved at once; on the next open this flag also picks the default kind when
                    // none is saved.
                    Switch(checked = clubAuto, onCheckedChange = { clubAuto = it; saveCfg() })
                }
                // A blank key shows an error and `startTo` is not called; otherwise the key is
                // turned into a YouTube destination.
                Button(
                    onClick = {
                        if (clubKey.isBlank()) err = s.liveKeyMissing
                        else startTo(LivePublisher.ytUrl(clubKey))
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().height(60.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = RED, contentColor = Color.White),
                ) { Text(s.liveClubStart, fontSize = 18.sp, fontWeight = FontWeight.Black) }
            }

            // Key khách: phát lên YouTube hoặc Facebook.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CARD).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(s.liveGuestSection, color = TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(s.liveGuestHint, color = DIM, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                    // In each pair, false means YouTube and true means Facebook; tapping a chip
                    // sets `guestIsFb`.
                    listOf(false to "▶ YouTube", true to "📘 Facebook").forEach { (fb, lab) ->
                        val sel = guestIsFb == fb
                        Text(
                            lab, color = if (sel) Color.White else TXT, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f).clip(RoundedCornerShape(10.dp))
                                .background(Color(if (sel) 0xFF0EA5E9 else 0xFFE2E8F0))
                                .clickable { guestIsFb = fb }.padding(vertical = 12.dp),
                        )
                    }
                }
                // The keyboard type is set to Password, but unlike the club key the text is not
                // masked.
                OutlinedTextField(
                    value = guestKey,
                    onValueChange = { guestKey = LivePublisher.sanitizeKey(it) },
                    label = { Text(s.liveGuestKeyLabel) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                // The chosen platform decides whether the key goes through `fbUrl` or `ytUrl`; a
                // blank key shows the same error as the club button.
                Button(
                    onClick = {
                        if (guestKey.isBlank()) err = s.liveKeyMissing
                        else startTo(if (guestIsFb) LivePublisher.fbUrl(guestKey) else LivePublisher.ytUrl(guestKey))
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().height(60.dp), shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GREEN, contentColor = Color.White),
                ) { Text(s.liveGuestStart, fontSize = 18.sp, fontWeight = FontWeight.Black) }
            }
        }
        } // end kieu == may_tinh

        // Shown under both kinds.
        Text(s.liveYtNote, color = Color(0xFF94A3B8), fontSize = 13.sp)
        Text(s.liveFbNote, color = Color(0xFF94A3B8), fontSize = 13.sp)

        } // end Column cuộn
    }
}


/**
 * Kiểu BẢNG ĐIỂM: máy này tự phát hình camera có bảng điểm vẽ chồng ([PhatTuBangDiem]) lên key
 * YouTube của CLB. [isCurrent] cho biết đích đó có đang được máy tính quán phát không.
 */
@Composable
fun PhatTuBangDiemPanel(
    cameraUrl: String, clubKey: String, clubUrl: String,
    onClubKeyChange: (String) -> Unit, onClubUrlChange: (String) -> Unit,
    isCurrent: (String) -> Boolean,
) {
    // All panel settings start from Prefs, and every change is written straight back through
    // `luu`.
    val s = I18n.s
    val ctx = LocalContext.current
    val prefs = remember { Prefs.load(ctx) }
    // Collected as Compose state, so the panel recomposes whenever `PhatTuBangDiem` publishes a
    // new phase or new figures.
    val tt by PhatTuBangDiem.trangThai.collectAsState()
    // The saved enum name is mapped back to an entry; a blank or unknown name falls back to VUA.
    var chatLuong by remember { mutableStateOf(ChatLuong.entries.firstOrNull { it.name == prefs.liveChatLuong } ?: ChatLuong.VUA) }
    // Same lookup as the quality setting, falling back to TREN_TRAI.
    var viTri by remember { mutableStateOf(ViTriBang.entries.firstOrNull { it.name == prefs.liveViTri } ?: ViTriBang.TREN_TRAI) }
    var tieng by remember { mutableStateOf(prefs.liveTieng) }
    var giuSong by remember { mutableStateOf(prefs.liveTuPhat) }
    var err by remember { mutableStateOf<String?>(null) }
    // Always records "bang_diem" as the kind, together with the current quality, corner, camera
    // audio and keep-alive values.
    fun luu() = Prefs.saveLiveBangDiem(ctx, "bang_diem", chatLuong.name, viTri.name, tieng, giuSong)
    // Read again on every recomposition of the panel, for example when `trangThai` emits.
    val chay = PhatTuBangDiem.dangChay()

    // A generic row of chips. Each click calls `chon` before `luu`, so `luu` reads the new value
    // and saves it.
    @Composable
    fun <T> Chon(muc: List<Pair<T, String>>, dang: T, chon: (T) -> Unit) =
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
            muc.forEach { (v, lab) ->
                Text(
                    lab, color = if (v == dang) Color.White else TXT, fontSize = 13.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(8.dp))
                        .background(Color(if (v == dang) 0xFF0EA5E9 else 0xFFE2E8F0)).clickable { chon(v); luu() }.padding(vertical = 10.dp),
                )
            }
        }

    // The card background changes while `chay` is true.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(Color(if (chay) 0xFF7F1D1D else 0xFF1E293B)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            when (tt.pha) {
                PhatTuBangDiem.Pha.NGHI -> s.liveStatusOff
                PhatTuBangDiem.Pha.DANG_NOI -> s.livePhaNoi
                PhatTuBangDiem.Pha.DANG_PHAT -> s.livePhaPhat
                PhatTuBangDiem.Pha.NOI_LAI -> s.livePhaNoiLai
                // An "AUTH" error is shown as the localized message; any other error text is put
                // into the format unchanged.
                PhatTuBangDiem.Pha.LOI -> String.format(s.livePhaLoiFmt, if (tt.loi == "AUTH") s.liveKhongNoiDuoc else tt.loi)
            },
            color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Black,
        )
        // Bitrate, frame size and fps are shown only while the phase is DANG_PHAT.
        if (tt.pha == PhatTuBangDiem.Pha.DANG_PHAT) Text(String.format(s.liveThongSoFmt, tt.kbps, tt.khung, "${tt.fps} fps"), color = Color(0xFFFCA5A5), fontSize = 13.sp)
        // Shown whenever `trangThai` reports `matHinh`.
        if (tt.matHinh) Text(s.liveMatHinh, color = AMBER, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        // Ảnh bảng điểm đang vẽ chồng lên hình phát.
        if (chay) PhatTuBangDiem.anhCuoi?.let { Image(it.asImageBitmap(), null, Modifier.height(180.dp).background(Color.Black)) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(s.liveTiengCamera, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // The toggle is saved and also applied at once through `datTiengCamera`, so it can
            // change while the stream is running.
            Switch(checked = tieng, onCheckedChange = { tieng = it; luu(); PhatTuBangDiem.datTiengCamera(it) })
        }
        // Stopping only calls `dung()`; the card updates when `trangThai` changes.
        if (chay) Button(
            onClick = { PhatTuBangDiem.dung() },
            modifier = Modifier.fillMaxWidth().height(56.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = RED),
        ) { Text(s.liveStop, fontSize = 17.sp, fontWeight = FontWeight.Black) }
    }
    err?.let { Text("⚠ $it", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(RED).padding(horizontal = 14.dp, vertical = 10.dp)) }
    // While running, nothing below is shown, so key, quality, corner and keep-alive cannot change
    // mid-stream; camera audio stays adjustable above.
    if (chay) return

    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CARD).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(s.liveClubSection, color = TXT, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // Edits go through `sanitizeKey` and then to the parent, which stores and saves them.
        OutlinedTextField(
            value = clubKey, onValueChange = { onClubKeyChange(LivePublisher.sanitizeKey(it)) },
            label = { Text(s.liveClubKeyLabel) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        OutlinedTextField(
            value = clubUrl, onValueChange = { onClubUrlChange(it.trim()) },
            label = { Text(s.liveClubUrlLabel) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        )
        Text(s.liveChatLuong, color = DIM, fontSize = 13.sp)
        // Each chip pairs a quality level with its resolution label.
        Chon(listOf(ChatLuong.THAP to s.liveCl480, ChatLuong.VUA to s.liveCl720, ChatLuong.CAO to s.liveCl1080), chatLuong) { chatLuong = it }
        Text(s.liveViTri, color = DIM, fontSize = 13.sp)
        // `zip` pairs the four arrows with the entries in declaration order; if there are more
        // entries than arrows, the extra entries get no chip.
        Chon(ViTriBang.entries.zip(listOf("↖", "↗", "↙", "↘")), viTri) { viTri = it }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(s.liveGiuSong, color = TXT, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // Saved at once, and passed into `CauHinhPhat` at the next start.
            Switch(checked = giuSong, onCheckedChange = { giuSong = it; luu() })
        }
        // The start result decides the banner: "NO_CAMERA" and "SDK<24" map to localized messages,
        // and any other value returned by `batDau` is shown unchanged.
        Button(
            onClick = {
                val dst = LivePublisher.ytUrl(clubKey)
                err = when {
                    // The blank check comes first, so the busy check and the start only run with a
                    // real key.
                    clubKey.isBlank() -> s.liveKeyMissing
                    // Nền tảng chỉ nhận một nguồn cho một khóa.
                    isCurrent(dst) -> s.liveSameKeyBusy
                    else -> when (val loi = PhatTuBangDiem.batDau(ctx, CauHinhPhat(dst, cameraUrl, chatLuong, viTri, tieng, giuSong), s.liveMatHinh)) {
                        "NO_CAMERA" -> s.liveChuaCamera
                        "SDK<24" -> s.liveMayCu
                        else -> loi
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(60.dp), shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = RED, contentColor = Color.White),
        ) { Text(s.liveClubStart, fontSize = 18.sp, fontWeight = FontWeight.Black) }
    }
}
