/*
 * Hosts the app's single activity and the setup-side screens drawn inside it. MainActivity keeps
 * one Compose state slot holding the active pad. While that slot is null the setup screen shows.
 * Each open method fills it with a scorepad, a multi-player pad or a live-stream screen, and that
 * screen's exit callback clears it again. onCreate applies the saved language, starts the shared
 * helpers and a keep-alive loop, then hands the repository and the open methods to SetupScreen as
 * callbacks. RoleScreen and TournamentPicker hold no state: the caller owns PIN text, the checking
 * flag, errors and the list, and taps come back through lambdas.
 */
package vn.bririnix.referee

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import vn.bririnix.referee.data.model.MatchListItem
import vn.bririnix.referee.data.model.TournamentItem
import vn.bririnix.referee.data.RefereeRepository
import vn.bririnix.referee.data.live.LivePublisher
import vn.bririnix.referee.data.local.LocalMatchStore
import vn.bririnix.referee.data.local.CameraPicture
import vn.bririnix.referee.data.local.GiaiMa
import vn.bririnix.referee.data.local.NetRoute
import vn.bririnix.referee.data.local.NhatKyMay
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.live.LiveStreamScreen
import vn.bririnix.referee.ui.i18n.S
import vn.bririnix.referee.ui.scorepad.MultiLocalScreen
import vn.bririnix.referee.ui.scorepad.ScorepadScreen

/** Điểm vào: đặt ngôn ngữ đã lưu rồi mở màn hình thiết lập; bắt đầu trận thì mở bàn chấm. */
class MainActivity : ComponentActivity() {
    /** Bàn chấm đang mở; null = màn thiết lập. */
    private var pad by mutableStateOf<(@Composable () -> Unit)?>(null)

    /** Mở bàn chấm trận giải (trọng tài, hoặc người xem khi `viewer`). */
    fun openScorepad(matchId: String, pin: String, tournamentId: String, cameraUrl: String, viewer: Boolean) {
        // The lambda captures the arguments and runs inside setContent on the next recomposition,
        // because pad is Compose state. The onExit callback sets pad back to null, which brings
        // the setup screen back.
        pad = { ScorepadScreen(matchId, pin, tournamentId, cameraUrl, viewer, onExit = { pad = null }) }
    }

    /** Mở bàn chấm trận CLB: chấm trên máy, không có server. */
    fun openClubScorepad(
        p1: String, p2: String, target: Int, target2: Int, shotClock: Int, label: String, discipline: String, innLimit: Int,
    ) {
        // Builds a fresh Snap from the arguments. Every other numeric slot is 0, except the
        // literal 1 in the tenth position. The pool flag is true only when discipline starts with
        // "pool", so "pool9" gives true and "carom" gives false. The start time is the current
        // wall clock, and xinGioMax is read from Prefs at the moment of opening.
        val snap = LocalMatchStore.Snap(
            p1, p2, 0, 0, 0, 0, 0, 0, 0, 1, 0, target, target2, innLimit,
            discipline.startsWith("pool"), discipline, true, shotClock, 0, false,
            System.currentTimeMillis(), xinGioMax = Prefs.load(this).clubXinGio,
        )
        // Club matches go through the same path as resumed local matches, so both open an
        // identical local scorepad.
        openLocalPad(snap, label)
    }

    /** Mở bàn chấm trên máy từ [snap] (trận mới hoặc trận đang dở đã lưu); đóng thì về màn thiết lập. */
    fun openLocalPad(snap: LocalMatchStore.Snap, label: String = "") {
        // Prefs is read when the pad opens and cam is captured as a value. A camera URL changed
        // later applies to the next pad, not to the one already showing.
        val cam = Prefs.load(this).cameraUrl
        // matchId, pin and tournamentId are empty strings and viewer is false here. The match data
        // travels in local and label instead.
        pad = { ScorepadScreen("", "", "", cam, false, onExit = { pad = null }, local = snap, label = label) }
    }

    /** Mở bàn chấm CLB 3–6 người trên máy; đóng thì về màn thiết lập. */
    fun openMultiScorepad(players: List<String>, targets: List<Int>) {
        // One Prefs snapshot supplies the camera, recording and discipline settings for the
        // multi-player pad.
        val c = Prefs.load(this)
        pad = {
            MultiLocalScreen(
                players, targets, { pad = null }, c.cameraUrl, c.cameraAudioOn, c.recAuto, c.recBudgetMb,
                c.recLowQuality, c.clubDiscipline.startsWith("pool"), c.clubDiscipline,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is set before setContent, so the first composition already reads I18n.s in
        // the saved language.
        I18n.lang = Prefs.load(this).lang
        // Nhật ký máy, bộ giải mã đã chọn, theo dõi đường mạng tới camera và tự bật lại live CLB từ lúc mở app.
        CameraPicture.ganThuMuc(this)
        NhatKyMay.khoiDong(this)
        GiaiMa.nap(this)
        // The camera URL is passed as a lambda rather than a value, so each call of it reads Prefs
        // anew.
        NetRoute.watchNetworkChanges(this) { Prefs.load(this).cameraUrl }
        // The loop runs in lifecycleScope and is cancelled when this activity is destroyed. It
        // receives applicationContext, so it holds no reference to the activity itself.
        lifecycleScope.launch { LivePublisher.keepAliveLoop(applicationContext) }
        // Obtained once per onCreate and passed down to SetupScreen.
        val repository = RefereeRepository.get(this)
        setContent {
            // invoke() returns Unit, which is never null, so SetupScreen is composed only when pad
            // is null. onResume passes only the snap, so a resumed pad gets the default empty
            // label. onOpen shows the live stream at the given URL until its close callback clears
            // pad.
            pad?.invoke() ?: SetupScreen(
                repository,
                onStart = ::openScorepad,
                onClubStart = ::openClubScorepad,
                onMultiStart = ::openMultiScorepad,
                onResume = { openLocalPad(it) },
                onOpen = { url -> pad = { LiveStreamScreen(url) { pad = null } } },
            )
        }
    }
}

private val SETUP_BG = Color(0xFF0F172A)
private val SETUP_CARD = Color(0xFFF8FAFC)
/**
 * These four colours are internal so other files in the module can reuse them. The setup
 * background and card colours stay private to this file.
 */
internal val SETUP_TXT = Color(0xFF0F172A)
internal val SETUP_DIM = Color(0xFF64748B)
internal val RED = Color(0xFFDC2626)
internal val AMBER = Color(0xFFF59E0B)

/** Nhãn ô PIN trọng tài trên màn chọn vai trò. */
@Composable
internal fun PinFieldLabel(s: S) {
    Text(s.pinLabel)
}

/**
 * Shows the match summary, an optional error banner, a referee card with a PIN field and a viewer
 * card. The referee card appears only when status is exactly "completed" is false; otherwise a
 * viewer-only notice replaces it. Both cards ignore taps while checking is true, so a second tap
 * cannot start another check.
 */
@Composable
internal fun RoleScreen(
    item: MatchListItem,
    pin: String,
    checking: Boolean,
    error: String?,
    onPinChange: (String) -> Unit,
    onRefereeClick: () -> Unit,
    onViewerClick: () -> Unit,
    onClose: () -> Unit,
) {
    val s = I18n.s
    // This is an exact string match, so any other status value, including a differently cased one,
    // still offers the referee role.
    val completed = item.status == "completed"
    Column(
        Modifier
            .fillMaxSize()
            .background(SETUP_BG)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                s.roleTitle, Modifier.weight(1f), color = Color.White,
                fontSize = 22.sp, fontWeight = FontWeight.Black,
            )
            Text(
                s.close,
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF334155))
                    .clickable(onClick = onClose)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }
        // Match summary.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(SETUP_CARD)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                "${item.nameOf(1)}  vs  ${item.nameOf(2)}",
                color = SETUP_TXT, fontSize = 22.sp, fontWeight = FontWeight.Black,
            )
            // listOfNotNull drops the null parts before joining. For example, roundName "R1",
            // court null and scoreSummary "3-2" give "R1 · 3-2". If all three are null, the line
            // is empty.
            Text(
                listOfNotNull(item.roundName, item.court, item.scoreSummary)
                    .joinToString(" · "),
                color = SETUP_DIM, fontSize = 14.sp,
            )
        }
        if (error != null) {
            Text(
                "⚠ $error",
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(RED)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        }

        if (!completed) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF14532D))
                    .clickable(enabled = !checking, onClick = onRefereeClick)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // While a PIN check runs, the title switches to the checking text, which tells the
                // user why the card is not responding.
                Text(
                    if (checking) s.checkingPin else s.roleReferee,
                    color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black,
                )
                Text(s.roleRefereeSub, color = Color(0xFFBBF7D0), fontSize = 14.sp)
                // The field is fully controlled: it shows pin and sends every edit to onPinChange.
                // KeyboardType.Number only selects the keyboard and does not filter what is typed,
                // so any validation happens in the caller.
                OutlinedTextField(
                    value = pin,
                    onValueChange = onPinChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { PinFieldLabel(s) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Color(0xFF4ADE80),
                        unfocusedBorderColor = Color(0xFF166534),
                    ),
                )
            }
        } else {
            Text(
                s.roleViewerOnly,
                color = AMBER, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            )
        }

        // The viewer card is shown in both states but is disabled during a PIN check, like the
        // referee card.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1E3A8A))
                .clickable(enabled = !checking, onClick = onViewerClick)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                s.roleViewer,
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black,
            )
            Text(s.roleViewerSub, color = Color(0xFFBFDBFE), fontSize = 14.sp)
        }
    }
}

// ---------- Palette ----------
private val Yellow      = Color(0xFFFFC800)

private val Ink         = Color(0xFF06070B)
private val InkMid      = Color(0x8F07080D)
private val Card        = Color(0x1AFFFFFF)
private val Stroke      = Color(0x26FFFFFF)
private val TxtMain     = Color(0xFFFFFFFF)
private val TxtSub      = Color(0xFFC0C2D6)
private val TxtDim      = Color(0xFF787A91)
private val DestructViv = Color(0xFFFF2E55)
private val DestructSof = Color(0xFFB31E3F)

/**
 * Used only for the loading spinner colour in the picker.
 */
private val ACCENT     = Color(0xFF0EA5E9)

// Full-screen list of tournaments to choose from, with loading and empty states.
@Composable
internal fun TournamentPicker(
    tournaments: List<TournamentItem>,
    loading: Boolean,
    onPick: (TournamentItem) -> Unit,
    onClose: () -> Unit,
) {
    // The picker takes no state of its own. It shows a spinner, an empty message or the list,
    // depending on the parameters, and reports the chosen item through onPick.
    val s = I18n.s
    Column(
        Modifier.fillMaxSize().background(SETUP_BG).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "\uD83C\uDFC6 " + s.pickTourTitle,
                Modifier.weight(1f),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black
            )
            Text(
                s.close,
                Modifier
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF334155))
                    .clickable(onClick = onClose)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // weight(1f) lets the card take all the height left under the header row, so the empty
        // message can centre within it.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(18.dp))
                .background(SETUP_CARD)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Loading is checked first, so the spinner replaces the list even when some
            // tournaments are already present.
            if (loading) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    CircularProgressIndicator(
                        Modifier.height(22.dp),
                        color = ACCENT,
                        strokeWidth = 3.dp
                    )
                    Text(
                        s.loadingShort,
                        color = SETUP_TXT,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            } else if (tournaments.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        s.pickTourEmpty,
                        color = SETUP_DIM,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The item renderer is built once from the list, onPick and the strings, then
                    // called with the item scope and index for each row.
                    val content = TournamentPickerItemContent(tournaments, onPick, s)
                    // Rows are keyed by tournament id, which keeps each row's state attached to
                    // its tournament when the list changes. Compose rejects duplicate keys, so the
                    // ids in the list must be unique.
                    items(
                        tournaments.size,
                        key = { tournaments[it].id },
                        contentType = TournamentPickerContentTypeAt(TournamentPickerNoContentType, tournaments),
                    ) { content(this, it) }
                }
            }
        }
    }
}
