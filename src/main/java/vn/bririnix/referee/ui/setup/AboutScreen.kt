/*
 * Shows the About screen: a header, a close control, scrollable Vietnamese and English terms of
 * use, and buttons that open two support dialogs. AboutScreen holds one flag per dialog plus a
 * pinSaved flag seeded from Prefs. SupportPinDialog writes the PIN through Prefs.savePin and
 * reports back through onDone, so the PIN button switches to its saved label and color.
 * RemoteEnrollDialog is reachable only when RemoteSupport.hasRoot() returned true, and it hands a
 * six-digit code to enrollSupport in a coroutine that drives the dialog's running, done and err
 * state through three setter callbacks. Both dialogs keep only digits, cap input at six and enable
 * their action button only at exactly six digits.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import vn.bririnix.referee.R
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.data.local.RemoteSupport
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.i18n.S

/**
 * Full-screen About page that the caller closes through onClose; the two dialogs it opens are
 * drawn outside the main Column, so they overlay the whole screen.
 */
@Composable
fun AboutScreen(onClose: () -> Unit) {
    val s = I18n.s
    // Each dialog has its own flag, so both could be true at once; each one is cleared only by its
    // own dialog's onClose.
    var showRemoteEnroll by remember { mutableStateOf(false) }
    var showPinDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Read once when the screen enters composition; after that it is only ever set to true, by
    // SupportPinDialog's onDone, so clearing the PIN elsewhere would not be reflected until the
    // screen is recomposed from scratch.
    var pinSaved by remember { mutableStateOf(Prefs.load(context).pin.isNotBlank()) }
    // Remembered so the root check runs once per entry into composition instead of on every
    // recomposition.
    val hasRoot = remember { RemoteSupport.hasRoot() }
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF0F172A))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header row in which the logo keeps a fixed size and the text column takes the remaining
        // width through weight(1f).
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_logo),
                contentDescription = null,
                modifier = Modifier.size(92.dp).clip(RoundedCornerShape(20.dp)),
            )
            Column(Modifier.weight(1f).padding(start = 16.dp)) {
                Row {
                    Text("NORTHWIND", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Black)
                    Text(" Bida", color = Color(0xFF4ADE80), fontSize = 34.sp, fontWeight = FontWeight.Black)
                }
                Text("Northwind Labs — ${s.appSubtitle}", color = Color(0xFF94A3B8), fontSize = 15.sp)
                Text("v0.5.47 · northwind.example", color = Color(0xFF64748B), fontSize = 13.sp)
            }
        }
        // Close control built from a clickable Text rather than a Button, so the clip and
        // background must come before clickable for the ripple to follow the rounded shape.
        Text(
            s.close,
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color(0xFF334155))
                .clickable(onClick = onClose)
                .padding(horizontal = 18.dp, vertical = 12.dp),
        )
        // weight(1f) gives the terms panel all leftover height, so only this panel scrolls while
        // the header, the close control and the bottom row stay in place; verticalScroll comes
        // after padding, so the 20dp inset stays fixed around the scrolling text.
        Column(
            Modifier
                .fillMaxWidth().weight(1f)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFFF8FAFC))
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
        ) {
            Text(TERMS_VI, color = Color(0xFF0F172A), fontSize = 15.sp, lineHeight = 23.sp)
            // Thin divider: fillMaxWidth fixes the width, so size(1.dp) only sets the 1dp height,
            // and the vertical padding leaves 16dp of space above and below it.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 16.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(Color(0xFFE2E8F0))
                    .size(1.dp),
            )
            // The English summary is set smaller and lighter than the Vietnamese text above it.
            Text(TERMS_EN, color = Color(0xFF475569), fontSize = 13.sp, lineHeight = 20.sp)
            Text(
                "\n© 2026 NORTHWIND — Northwind Labs · northwind.example",
                color = Color(0xFF64748B),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Bottom action row, which holds the PIN button and, only when hasRoot is true, the
        // remote-support button.
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Remote support is only offered on a rooted device.
            if (hasRoot) {
                Text(
                    s.rsButton,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF7C3AED))
                        .clickable { showRemoteEnroll = true }
                        .padding(horizontal = 18.dp, vertical = 12.dp),
                )
            }
            // Label and background both follow pinSaved, so the button changes look as soon as
            // SupportPinDialog calls onDone, while the dialog is still open.
            Text(
                if (pinSaved) s.rsPinSaved else s.rsPinButton,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (pinSaved) Color(0xFF166534) else Color(0xFF334155))
                    .clickable { showPinDialog = true }
                    .padding(horizontal = 18.dp, vertical = 12.dp),
            )
        }
    }
    // onDone and onClose are separate, so saving marks the PIN as saved without closing the
    // dialog.
    if (showPinDialog) {
        SupportPinDialog(
            onDone = { pinSaved = true },
            onClose = { showPinDialog = false },
        )
    }
    if (showRemoteEnroll) {
        RemoteEnrollDialog(onClose = { showRemoteEnroll = false })
    }
}

/** Label of the remote-enroll code field. */
@Composable
private fun RemoteEnrollCodeLabel(s: S) {
    Text(s.rsTitle, color = Color(0xFF9AA3B8))
}

/** Label of the enable-support button. */
@Composable
private fun RemoteEnrollButtonLabel(s: S) {
    Text(s.rsButton, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Remote-support enrollment with a 6-digit code. The dialog cannot be
 * dismissed while the enrollment is running.
 */
@Composable
private fun RemoteEnrollDialog(onClose: () -> Unit) {
    val s = I18n.s
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var running by remember { mutableStateOf(false) }
    var done by remember { mutableStateOf<String?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Remembered per onClose so the lambda keeps its identity across recompositions; it reads
    // running when it is invoked, so back presses and outside taps are ignored for as long as
    // enrollment is in progress.
    val onDismiss = remember(onClose) { { if (!running) onClose() } }
    // The dialog's remembered state lives in this composition, so reopening the dialog starts
    // again with an empty code and no result or error.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFF1E293B))
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(s.rsTitle, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text(s.rsHint, color = Color(0xFF94A3B8), fontSize = 14.sp, lineHeight = 20.sp)
            // done stays null until the enrollSupport callback sets it; once set, the input, the
            // button, the progress indicator and the error are all replaced by the success
            // message.
            if (done == null) {
                OutlinedTextField(
                    value = code,
                    onValueChange = { if (!running) code = it.filter(Char::isDigit).take(6) },
                    label = { RemoteEnrollCodeLabel(s) },
                    singleLine = true,
                    enabled = !running,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                // running is set and the old error cleared before the coroutine starts, so the
                // field, the button and dismissal lock on the very next frame; enrollSupport later
                // reports running, done and err through the three setters it is given.
                Button(
                    onClick = {
                        running = true
                        err = null
                        scope.launch { enrollSupport(context, code, { running = it }, { done = it }, { err = it }) }
                    },
                    enabled = code.length == 6 && !running,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7C3AED), contentColor = Color.White),
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                ) { RemoteEnrollButtonLabel(s) }
                // Progress row shown only while running is true, so it goes away whenever
                // enrollSupport sets running back to false.
                if (running) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 3.dp, color = Color(0xFFA78BFA))
                        Text(s.rsWorking, color = Color(0xFFA78BFA), fontSize = 14.sp)
                    }
                }
                // The error stays visible until the next attempt clears it at the start of
                // onClick.
                err?.let { Text(it, color = Color(0xFFF59E0B), fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            } else {
                // rsDoneFmt is a format string filled with the non-null done value.
                Text(s.rsDoneFmt.format(done), color = Color(0xFF4ADE80), fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
            }
            Text(
                s.close,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF334155))
                    .clickable(enabled = !running) { onClose() }
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            )
        }
    }
}

/** Label of the support-PIN field. */
@Composable
private fun SupportPinFieldLabel(s: S) {
    Text(s.rsPinButton, color = Color(0xFF9AA3B8))
}

/** Label of the save-PIN button. */
@Composable
private fun SupportPinButtonLabel(s: S) {
    Text(s.rsPinSave, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

/**
 * Lets the user set a 6-digit support PIN, stored with Prefs.savePin.
 * [onDone] is called after the PIN has been saved.
 */
@Composable
private fun SupportPinDialog(onDone: () -> Unit, onClose: () -> Unit) {
    val s = I18n.s
    val context = LocalContext.current
    // Prefilled with the stored PIN, so the save button is enabled at once if that PIN already has
    // six characters.
    var pin by remember { mutableStateOf(Prefs.load(context).pin) }
    var saved by remember { mutableStateOf(false) }
    // Unlike RemoteEnrollDialog, this dialog can be dismissed at any time, because saving is a
    // single synchronous step.
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFF1E293B))
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(s.rsPinTitle, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text(s.rsPinHint, color = Color(0xFF94A3B8), fontSize = 14.sp, lineHeight = 20.sp)
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it.filter(Char::isDigit).take(6); saved = false },
                label = { SupportPinFieldLabel(s) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            // Runs savePin, shows the confirmation and then notifies AboutScreen; saving the
            // unchanged prefilled PIN is allowed and follows the same path.
            Button(
                onClick = {
                    Prefs.savePin(context, pin)
                    saved = true
                    onDone()
                },
                enabled = pin.length == 6,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF166534), contentColor = Color.White),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
            ) { SupportPinButtonLabel(s) }
            // Local confirmation that is separate from AboutScreen's pinSaved, and is reset by the
            // next edit.
            if (saved) {
                Text(s.rsPinOk, color = Color(0xFF4ADE80), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                s.close,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF334155))
                    .clickable { onClose() }
                    .padding(horizontal = 18.dp, vertical = 10.dp),
            )
        }
    }
}

/**
 * English summary of the terms, shown below the Vietnamese text in the scrolling panel.
 */
private const val TERMS_EN =
    "TERMS OF USE (English summary)\n\n" +
    "NORTHWIND Bida is owned and developed by NORTHWIND (Northwind Labs) and licensed to " +
    "registered clubs, organizers and users; copying, modification or redistribution " +
    "without written consent is prohibited. The device may record the table area for " +
    "refereeing, dispute review and match highlights — operators must publicly inform " +
    "players and spectators about recording as required by applicable law. Tournament " +
    "scores sync to the organizer's system; free-play scores stay on this device only. " +
    "The software is an assisting tool; final in-match decisions belong to the referee " +
    "and the organizer. NORTHWIND is not liable for damages caused by misuse, tampering, or " +
    "device/network failures beyond reasonable control."

/**
 * Full Vietnamese terms, shown first in larger, darker text; its numbered sections are separated
 * by blank lines made with double newlines.
 */
private const val TERMS_VI =
    "ĐIỀU KHOẢN SỬ DỤNG\n\n" +
    "1. Phần mềm NORTHWIND Bida thuộc sở hữu và được phát triển bởi NORTHWIND (Northwind Labs). " +
    "Phần mềm được cấp quyền sử dụng cho câu lạc bộ, ban tổ chức giải và người dùng đã đăng ký. " +
    "Nghiêm cấm sao chép, sửa đổi, phân phối lại dưới mọi hình thức khi chưa có văn bản đồng ý của NORTHWIND.\n\n" +
    "2. Ghi hình: thiết bị có thể ghi hình khu vực bàn đấu nhằm phục vụ công tác trọng tài, " +
    "xử lý khiếu nại và trích xuất khoảnh khắc thi đấu. Đơn vị vận hành có trách nhiệm " +
    "thông báo công khai cho người chơi và khán giả về việc ghi hình theo quy định pháp luật hiện hành.\n\n" +
    "3. Dữ liệu: điểm số trận thuộc giải đấu được đồng bộ về hệ thống của ban tổ chức; " +
    "trận chơi tự do chỉ lưu trên thiết bị. Video ghi trên máy tự xoá dần theo trần dung lượng do người dùng cài đặt.\n\n" +
    "4. Phần mềm là công cụ hỗ trợ; quyết định cuối cùng trong trận đấu thuộc về trọng tài và ban tổ chức.\n\n" +
    "5. NORTHWIND không chịu trách nhiệm đối với thiệt hại phát sinh do sử dụng sai hướng dẫn, tự ý can thiệp hệ thống, " +
    "hoặc sự cố thiết bị/đường truyền nằm ngoài khả năng kiểm soát hợp lý."
