/*
 * Keeps the app's current UI language and turns it into a table of translated strings. TABLE maps
 * each language code to a function that builds an S. Reading I18n.s checks lang, uses Vietnamese
 * for any code not in TABLE, and builds that language's S only the first time it is asked for,
 * then caches it. Because lang is Compose snapshot state, assigning a new code makes composables
 * that read s recompose and pick up the other table. ALL supplies code and label pairs for a
 * language picker, and VI fills an S with Vietnamese text, including templates that use Java
 * format placeholders.
 */
package vn.bririnix.referee.ui.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.ConcurrentHashMap

/**
 * The values are function references, not built tables, so nothing is built until I18n.s first
 * asks for that code. The key "vi" must stay in this map: s falls back to it, and getValue throws
 * NoSuchElementException for a missing key. Adding a language means adding a builder here and a
 * matching pair in I18n.ALL, because the two lists are kept separately.
 */
internal val TABLE: Map<String, () -> S> = mapOf(
    "vi" to ::VI,
    "en" to ::EN,
    "ko" to ::KO,
    "tr" to ::TR,
    "nl" to ::NL,
    "ja" to ::JA,
    "fr" to ::FR,
    "de" to ::DE,
)

/**
 * The active language and its table. [lang] is snapshot state, so a composable that reads [s]
 * recomposes when the language changes.
 */
object I18n {
    // No validation happens on assignment, so any string can be stored, including an unknown code.
    // Only the resolution inside s decides which table is shown. Because s reads this property,
    // the snapshot read that drives recomposition happens on every access of s.
    var lang: String by mutableStateOf("vi")

    // Keys are resolved codes only, so this map holds at most one entry per TABLE key and entries
    // are never removed. It is a ConcurrentHashMap, so reads of s from several threads share one
    // map without corrupting it.
    private val cache = ConcurrentHashMap<String, S>()

    /** Table for [lang], built once per language; an unknown code falls back to Vietnamese. */
    val s: S
        get() {
            // The match is exact and case-sensitive. Example: lang = "en" resolves to "en". But
            // lang = "EN" or "es" is not a key of TABLE, so both resolve to "vi".
            val code = if (lang in TABLE) lang else "vi"
            return cache.getOrPut(code) { TABLE.getValue(code)() }
        }

    /** (code, label) for each language of [TABLE], in its order, labelled in that language. */
    val ALL: List<Pair<String, String>> = listOf(
        "vi" to "Tiếng Việt",
        "en" to "English",
        "ko" to "한국어",
        "tr" to "Türkçe",
        "nl" to "Nederlands",
        "ja" to "日本語",
        "fr" to "Français",
        "de" to "Deutsch",
    )
}

/** Tiếng Việt. */
internal fun VI() = S().apply {
    // chung
    cancel = "Hủy"; save = "Lưu"; close = "✕ Đóng"
    // shell
    appTitle = "TRỌNG TÀI BIDA"; appSubtitle = "Bảng điểm điện tử"
    secTournament = "1️⃣  Thông tin giải"
    tournamentIdLabel = "Tournament ID (BTC cung cấp)"; pinLabel = "PIN trọng tài"
    cameraUrlLabel = "Camera URL (tự dò bằng nút 🔍 bên dưới)"
    btnLoadMatches = "📋 TẢI DANH SÁCH TRẬN"; loadingShort = "Đang tải…"
    manualMatchToggle = "Nhập Match ID thủ công (nâng cao)"
    secPickMatch = "2️⃣  Chọn trận của bàn này"
    pickMatchEmptyHint = "Nhập Tournament ID rồi bấm\n📋 TẢI DANH SÁCH TRẬN"
    msgEnterTidFirst = "Nhập Tournament ID trước rồi bấm Tải danh sách."
    msgNoMatches = "Giải chưa có trận nào chờ đấu/đang đấu. Kiểm tra lại trên trang quản lý giải."
    msgListFail = "Không tải được danh sách — kiểm tra WiFi, server, và Tournament ID."
    // Three match-status labels; each starts with its own colour or clock emoji so a status can be
    // told apart without reading the word.
    stInProgress = "🔴 ĐANG ĐẤU"; stWarmup = "🟡 KHỞI ĐỘNG"; stScheduled = "🕐 CHỜ ĐẤU"
    matchWord = "Trận"; noAthlete = "Chưa có VĐV"
    btnStart = "▶  BẮT ĐẦU CHẤM ĐIỂM"
    btnStartPickMatch = "CHỌN TRẬN Ở DANH SÁCH BÊN PHẢI ĐỂ BẮT ĐẦU"
    btnStartEnterPin = "NHẬP PIN TRỌNG TÀI ĐỂ BẮT ĐẦU"
    verifying = "Đang kiểm tra kết nối…"
    errNotFound = "Không tìm thấy trận — kiểm tra lại Match ID."
    // It takes one integer. Formatting with 503 gives "Server trả lỗi 503 — thử lại sau."
    errServerFmt = "Server trả lỗi %d — thử lại sau."
    errNoConn = "Không kết nối được server — kiểm tra WiFi của máy và server có đang chạy không."
    // wizard camera
    wzBtn = "🔍 TÌM CAMERA TỰ ĐỘNG"; wzTitle = "🔍 Tìm camera trong mạng"
    wzScanning = "Đang quét mạng WiFi…"; wzRescan = "🔄 Quét lại"
    wzIpTay = "Dải mạng hoặc IP camera"; wzIpTayBtn = "Dò"
    wzIpTayHint = "Camera ở dải mạng khác thì quét không ra. Gõ DẢI (vd 192.168.1) để dò cả dải, hoặc gõ đủ IP camera (vd 192.168.1.129)."
    wzFoundCams = "Camera IP (cổng RTSP 554)"; wzFoundGo2rtc = "Máy chủ go2rtc (độ trễ thấp <1s)"
    wzNone = "Không thấy camera nào trong mạng."
    lowDiskTitle = "💾 Máy sắp hết chỗ lưu video"
    // localResumeFmt takes one string, which is inserted after the dash.
    dlHighlight = "🔥 Tải HIGHLIGHT cả trận"; localResumeFmt = "🛟 Tiếp tục trận đang dở — %s"
    dlNoHighlight = "Trận này chưa có pha nào được đánh dấu — bấm ⚑ hoặc ⭐ lúc đánh để máy nhớ pha hay"
    // %s = dung lượng còn trống.
    lowDiskMsgFmt = "Máy chỉ còn %s trống. Nếu cứ ghi tiếp, video trận này sẽ đứt giữa chừng — lúc khách đòi xem lại pha tranh chấp sẽ không có gì để xem."
    lowDiskPaused = "⏸ Trận đã tạm dừng — chọn một cách rồi đánh tiếp:"
    lowDiskStopRec = "⏹ Ngưng ghi hình, đánh tiếp ngay"
    lowDiskKeep = "▶ Cứ ghi tiếp (chấp nhận có thể mất video)"
    lowDiskOpen = "Mở thư viện clip để xoá"
    longMatchTitle = "⏱ Trận đã chạy quá 3 tiếng"
    longMatchMsg = "Thường là trận đã đánh xong mà quên bấm KẾT THÚC. Bấm kết thúc để chốt điểm và giải phóng bộ nhớ ghi hình."
    longMatchEnd = "Kết thúc trận"; longMatchKeep = "Vẫn đang đánh"
    wzPcOff = "🔴 MÁY TÍNH CỦA QUÁN (%s) ĐANG TẮT — bật máy tính lên rồi bấm \"Quét lại\". Không cần nhập mật khẩu gì cả."
    wzNoneHint = "Camera phải CÙNG WiFi với máy này. Kiểm tra camera đã cắm điện + đã vào mạng (xem app của hãng camera)."
    // The template appends ".x" straight after %s. It therefore reads correctly only when given a
    // network prefix without its last part; a full address would print an extra segment.
    wzMyNet = "Mạng của máy này: %s.x — camera ở dải khác vẫn dùng được, chỉ là quét không ra: gõ IP vào ô trên."
    wzUser = "Tên đăng nhập camera"; wzPass = "Mật khẩu camera"
    // It takes two integers in order, current then total. Formatting with 3 and 8 gives "Đang thử
    // 3/8…".
    wzTest = "▶ DÒ & THỬ KẾT NỐI"; wzTestingFmt = "Đang thử %d/%d…"
    wzOk = "✅ Kết nối được! Xem hình thử bên dưới rồi bấm DÙNG."
    wzFailAll = "❌ Không nối được với tài khoản này. Kiểm tra tên/mật khẩu (in trên thân camera hoặc trong app của hãng)."
    // Plain text with no placeholders. The brand names and the lockout time are fixed wording, not
    // computed values.
    wzFailAuth = "❌ Sai tên/mật khẩu RTSP. Hikvision/Ezviz: thử MÃ XÁC THỰC in trên tem. Dahua/Imou: thử MÃ AN TOÀN (safety code) trên tem, hoặc mật khẩu đặt trong app DMSS/Imou Life. ⚠ Nhập sai vài lần camera sẽ KHÓA tạm ~5 phút — đợi rồi thử lại."
    wzFailNoRtsp = "❌ Camera không trả lời RTSP — nhiều camera cloud (Ezviz/Hik-Connect, Tapo…) TẮT RTSP mặc định. Vào app của hãng bật RTSP/ONVIF rồi thử lại."
    wzDiagBtn = "📤 Gửi chẩn đoán cho kỹ thuật"; wzDiagSending = "Đang chạy chẩn đoán & gửi… (~1 phút)"
    wzDiagSentFmt = "✓ Đã gửi — đọc mã %s cho kỹ thuật"; wzDiagErr = "❌ Gửi lỗi — kiểm tra mạng rồi chạm thử lại"
    wzUseThis = "✔ DÙNG CAMERA NÀY"
    wzPickHint = "Chạm một thiết bị để cấu hình"
    wzCredHint = "Tài khoản in trên tem thân camera, hoặc đặt trong app của hãng (Imou Life, Hik-Connect, Tapo…)."
    // trạng thái runtime (template %d/%s dùng ở scoreboard)
    targetFmt = "Tới %d"; innFmt = "Lượt cơ %d · %s"
    recWord = "GHI"; recIdle = "🎬 GHI"
    // innLimitFmt takes three arguments: two integers, then a string. For example 12, 30, "x"
    // gives "Lượt cơ 12/30 · x". innLimitHitFmt takes one integer.
    innLimitFmt = "Lượt cơ %d/%d · %s"; innLimitHitFmt = "⚖ Đã đủ %d lượt cơ"
    btnInnLimitContinue = "Đánh tiếp"
    statPoints = "Điểm"; statTurns = "Lượt cơ"
    // For example, 2 gives "Người 2".
    playerNoFmt = "Người %d"
    // tải video về điện thoại
    dlTitle = "📥 Tải video"
    dlHint = "Khách quét mã bằng điện thoại (cùng WiFi quán) là tải được về máy."
    dlQuick30 = "⚡ 30 giây vừa rồi"; dlPickRange = "✂ Chọn đoạn khác"; dlLibrary = "🎞 Thư viện clip"
    // In dlProgressFmt, %% prints a literal percent sign. Formatting with 45 gives "Đang tải 45%".
    // A single % there would make formatting fail.
    dlExporting = "Đang cắt video…"; dlProgressFmt = "Đang tải %d%%"; dlDone = "✅ Đã tải xong"
    dlWaiting = "Chờ khách quét mã…"; dlNoRec = "Chưa ghi hình — bật GHI rồi mới tải được"
    camFallbackOn = "⚠ MÁY TÍNH QUÁN ĐANG TẮT — hãy bật máy tính lên để có hình lại"
    clubInnLimitLabel = "Lượt cơ"; clubInnLimitHint = "Bỏ trống = không giới hạn"
    // banner
    bannerPinRevoked = "🚫 PIN trọng tài SAI hoặc đã bị thu hồi — điểm KHÔNG gửi lên server được. Vào ⚙️ → «Đổi trận» để nhập lại PIN."
    bannerOffline = "📡 Mất kết nối server — điểm vẫn LƯU TRÊN MÁY, sẽ tự gửi khi có mạng"
    bannerSlowNet = "📶 Mạng chậm — điểm vẫn LƯU TRÊN MÁY, đang gửi…"
    statTurnsFmt = "Lượt cơ %d"
    // Both take integer seconds; the "s" after %d is literal. For example, 4 gives "TRỄ 4s".
    delayBadgeFmt = "TRỄ %ds"; delayBufferingFmt = "Camera trễ — đệm còn %ds"
    // The %d fills the number of minutes in the expiry clause.
    rpQrDownloadFmt = "📲 Quét để TẢI CLIP về điện thoại (cùng WiFi quán, hết hạn %d phút)"
    // The template starts with a space and a separator and has no subject of its own. It only
    // reads correctly when appended after another banner text. For example, 3 gives " · 3 thao tác
    // đang chờ".
    bannerPendingFmt = " · %d thao tác đang chờ"
    // bàn chấm
    activeChip = "● ĐANG ĐÁNH"; seriesFmt = "🔥 SERIES %d"
    btnEndTurn = "🔄 HẾT LƯỢT"; btnFoul = "⛔ LỖI"; btnUndo = "↩ Hoàn tác"
    btnPauseOn = "⏸ Tạm dừng"; btnPauseOff = "▶ Tiếp tục"
    // btnExtFmt shows a count in parentheses, while btnTimeout is the same label without one.
    btnExtFmt = "⏱ Xin thời gian (%d)"; btnTimeout = "⏸ Xin thời gian"
    btnMark = "📸 Đánh dấu"; btnSwapSides = "🔁 Đổi bên"; btnSwapBalls = "🎱 Đổi bi"
    btnFinish = "🏁 KẾT THÚC"
    // The string comes first and the integer second. For example, "An" and 50 gives "🏆 An đã chạm
    // mục tiêu 50 điểm!".
    targetHitFmt = "🏆 %s đã chạm mục tiêu %d điểm!"
    btnFinishMatch = "🏁 KẾT THÚC TRẬN"
    loadingMatch = "Đang tải dữ liệu trận…"
    noConnTitle = "Chưa kết nối được server"
    noConnHint = "Đang tự thử lại mỗi vài giây… Kiểm tra WiFi của máy\nhoặc server có đang chạy không."
    btnBackSetup = "← Về thiết lập"; btnScoreOffline = "Vẫn chấm điểm (offline)"
    recBarHint = "chạm để XEM LẠI"
    // sự kiện (chip)
    tSwapSides = "🔁 Đã đổi bên hai VĐV"; tSwapBalls = "🎱 Đã đổi bi"
    // tExtFmt takes a string then an integer; tTimeoutFmt takes only a string.
    tTimeoutFmt = "⏸ Xin thời gian — %s"; tExtFmt = "⏱ %s xin thời gian — còn %d lần"
    tUndo = "↩ Đã hoàn tác thao tác cuối"; tMarkFmt = "📸 Đã lưu mốc: %s"
    // hlSeriesFmt takes an integer then a string; hlComebackFmt and hlManualFmt each take one
    // string.
    hlSeriesFmt = "🔥 Series %d điểm — %s"; hlMatchEnd = "🏆 Kết thúc trận"
    hlComebackFmt = "💪 Comeback! %s ghi điểm"; hlManualFmt = "⭐ Đánh dấu — %s"
    trigHighRun = "Series cao"; trigMatchEnd = "Kết thúc"; trigComeback = "Comeback"
    trigManual = "Đánh dấu"; trigDispute = "Tranh chấp"
    // cài đặt trận
    setTitle = "⚙️ Cấu hình trận"; name1 = "Tên VĐV 1"; name2 = "Tên VĐV 2"
    setCameraLabel = "Camera URL (go2rtc http…?src=… / rtsp:// / .m3u8)"
    camAudio = "🔊 Tiếng camera (mic bàn đấu)"
    recSection = "📼 Ghi hình xuống máy"
    // It takes two strings in order: used space first, free space second. The size and rate
    // figures in the text are fixed wording, not computed.
    recInfoFmt = "Đã dùng %s · còn trống %s. 1080p ≈ 300 MB/giờ — vượt trần thì tự xoá đoạn cũ nhất, GIỮ đoạn đã đánh dấu 📸."
    recAuto = "Tự ghi khi trận bắt đầu"
    recLowQ = "Ghi luồng nhẹ (640×480 — tiết kiệm ~½ dung lượng)"
    // hoursFmt takes one integer; the "≈" is part of the literal text.
    recBudgetLabel = "Trần dung lượng:"; hoursFmt = "≈ %d giờ"
    btnChangeMatch = "🔁 Đổi trận"; langLabel = "🌐 Ngôn ngữ"
    on = "BẬT"; off = "TẮT"
    // kết trận
    completeTitle = "Kết thúc trận — chọn người THẮNG"
    completedCaption = "KẾT THÚC TRẬN"
    btnWatchReplay = "📼 XEM LẠI TRẬN"; btnNewMatch = "🆕 TRẬN MỚI"
    // replay
    rpTitle = "📼 Xem lại"; rpUsageFmt = "Đã dùng %s · trống %s"
    rpEmpty = "Chưa có bản ghi nào.\nBấm 🎬 GHI ở màn chấm điểm để bắt đầu lưu video vào máy."
    rpCurrent = "Trận đang chấm"; rpOthers = "Bản ghi khác"
    rpPin = "📌 Ghim"; rpUnpin = "📌 Bỏ ghim"; rpDelete = "🗑 Xoá"; rpDeleteConfirm = "XÁC NHẬN XOÁ?"
    rpWatch = "▶ Xem"; rpBackList = "← Danh sách"; rpDispute = "🔍 TRANH CHẤP"
    rpDisputeHint = "🔍 Xem chậm 0.5x"; rpMarkBtn = "🚩 Đánh dấu"; rpMarkAtFmt = "🔍 Tranh chấp tại %s"
    rpMarked = "🚩 Đã đánh dấu"; rpExporting = "⏳ Đang xuất clip…"
    rpShareTitle = "Chia sẻ clip"; rpShareFail = "❌ Không xuất được clip"
    modeTournament = "🏆 Giải đấu"; modeClub = "🎱 Chơi tự do (CLB)"
    // The three literals are joined with +. The first two end in \n, so the hint shows as three
    // lines; removing a \n would run two sentences together.
    clubHint = "Chế độ CLB: hai người chơi tự do, KHÔNG cần giải/PIN/mạng.\n" +
        "Tự nhập tên, tự chấm điểm — điểm lưu trên máy.\n" +
        "Camera, ghi hình, xem lại, chia sẻ clip vẫn dùng như thường."
    clubTarget = "Điểm mục tiêu (0 = không giới hạn)"
    clubShotClock = "Đồng hồ lượt cơ:"; scExpired = "HẾT GIỜ"
    clubOnlineToggle = "📡 Phát lên web (có link xem trực tiếp)"
    clubCodeLabel = "Mã CLB (vd: clb01)"; clubPinLabel = "PIN trận tự do"
    rosterAutoFill = "Tự điền đội hình theo mã"; rosterCodeLabel = "Mã CLB/sự kiện"; rosterKeyLabel = "Khoá tra đội hình"
    // The first piece ends with a space so the two sentences stay separated after concatenation.
    clubOnlineHint = "Tùy chọn — để trống mã CLB/PIN thì chơi ngay trên máy (không lên web). " +
        "Điền để phát link xem trực tiếp; lần đầu, PIN bạn nhập thành PIN trận tự do của CLB."
    friendlyCreating = "Đang tạo trận trên web..."; friendlyDlgTitle = "Trận đã lên web!"
    friendlyDlgShare = "Khán giả quét QR hoặc mở link để xem điểm trực tiếp:"
    friendlyDlgStart = "🎱 Bắt đầu chấm điểm"
    // The discipline labels are spread over this line and the next; short codes such as d3c and
    // d9b are used as they stand.
    clubDiscipline = "Thể loại:"; d3c = "3 Băng"; d1c = "1 Băng"
    dLibre = "Libre"; d8b = "Pool 8"; d9b = "Pool 9"
    clubTarget2 = "Chấp — điểm chạm người 2 (0 = như người 1)"
    tableLabel = "Bàn đấu:"; tSolo = "1 vs 1"; tDoubles = "Đôi 2v2"
    tM3 = "3 người"; tM4 = "4 người"
    mate1 = "Đồng đội bên 1"; mate2 = "Đồng đội bên 2"
    name3 = "Người chơi 3"; name4 = "Người chơi 4"
    multiNeedsOnline = "Kèo 3-6 người cần bật 'Phát lên web'"
    multiWebPad = "Bàn chấm 3-6 người"; webPadResume = "🎱 Mở lại kèo 3-6 người đang dở"
    aboutLabel = "ℹ️ Giới thiệu & điều khoản"
    pickTour = "🏆 CHỌN GIẢI ĐẤU"; pickTourTitle = "Chọn giải đấu"
    pickTourEmpty = "Chưa có giải nào đang diễn ra. Hỏi BTC, hoặc nhập Tournament ID ở mục nâng cao."
    roleTitle = "Vào trận với vai trò nào?"
    roleReferee = "🎯 Trọng tài chấm điểm"; roleRefereeSub = "Cần PIN — điểm ghi thẳng lên giải"
    roleViewer = "👁 Theo dõi kết quả"; roleViewerSub = "Chỉ xem — điểm do máy trọng tài cập nhật"
    roleViewerOnly = "Trận đã kết thúc — chỉ xem kết quả"
    errPinRequired = "Nhập PIN trọng tài trước"
    errPinWrong = "PIN không đúng cho giải này"
    checkingPin = "Đang kiểm tra PIN…"
    bannerViewer = "👁 Chế độ theo dõi — điểm cập nhật từ máy trọng tài"
    btnStartMatch = "🚀 BẮT ĐẦU TRẬN ĐẤU"
    btnContinueMatch = "▶ TIẾP TỤC TRẬN ĐẤU"
    startMatchHint = "Đồng hồ lượt cơ chỉ chạy sau khi xác nhận"
    btnBracket = "🗂 SƠ ĐỒ GIẢI"; bracketTitle = "Sơ đồ giải"; stDone = "Đã kết thúc"
    btnEnterMatch = "VÀO TRẬN"
    camTestBtn = "▶ Xem thử camera"; camTestTitle = "Xem thử camera"
    // Takes one string, inserted after the word for new version.
    updateBannerFmt = "🆕 Có bản ScoreCue mới %s — chạm để TẢI VỀ (giữ nguyên dữ liệu)"
    // It takes one integer; %% prints a literal percent sign. For example, 60 gives "… 60% — …".
    updateDownloadingFmt = "⬇ Đang tải bản mới… %d%% — xong sẽ mở danh sách Tải xuống, chạm vào file để cài"
    // The %s is placed inside parentheses after the failure text.
    updateFailFmt = "❌ Tải bản mới không được (%s) — chạm để thử lại"
    camTestConnecting = "Đang kết nối camera…"
    camTestHint = "Có hình = OK. Sau ~10s vẫn đen = chưa kết nối: kiểm tra camera đã bật & đúng mạng, đúng IP/URL, và máy tính đang chạy go2rtc."
    camTestNoUrl = "Chưa có URL camera. Nhập URL hoặc bấm 🔍 Tìm camera tự động."
    // live YouTube
    liveBtn = "📡 PHÁT LIVE YOUTUBE/FACEBOOK"
    liveTitle = "📡 Phát LIVE lên YouTube / Facebook"
    liveStatusOn = "🔴 ĐANG PHÁT TRỰC TIẾP"
    liveStatusOff = "Chưa phát sóng"
    liveStop = "⏹ DỪNG PHÁT"
    liveClubSection = "Kênh của CLB"
    liveClubKeyLabel = "Stream key YouTube của CLB (chủ CLB dán 1 lần)"
    liveClubStart = "🔴 PHÁT LÊN KÊNH CLB"
    liveKieuBangDiem = "📺 Phát từ bảng điểm (có bảng điểm)"
    liveKieuMayTinh = "🖥 Nhờ máy tính quán"
    liveChatLuong = "Chất lượng"
    liveCl480 = "480p · mạng yếu"
    liveCl720 = "720p · khuyên dùng"
    liveCl1080 = "1080p · mạng khoẻ"
    liveViTri = "Vị trí bảng điểm"
    liveTiengCamera = "Tiếng camera (tiếng bi, tiếng quán)"
    liveGiuSong = "Giữ sóng 24/7 — máy khởi động lại tự phát tiếp"
    livePhaNoi = "📡 Đang nối…"
    livePhaPhat = "🔴 ĐANG PHÁT"
    livePhaNoiLai = "🔄 Rớt mạng — đang nối lại…"
    // Takes one string placed after the error prefix.
    livePhaLoiFmt = "❌ Lỗi: %s"
    // It takes three arguments in order: an integer shown as kbps, then two strings separated by
    // dots.
    liveThongSoFmt = "%d kbps · %s · %s"
    liveMatHinh = "Mất hình camera — đang nối lại"
    liveMayCu = "Máy Android quá cũ (cần 7.0 trở lên) — dùng kiểu «Nhờ máy tính quán»"
    liveChuaCamera = "Chưa có camera — cấu hình camera trước (⚙️ → Tìm camera)"
    liveKhongNoiDuoc = "Không nối được — kiểm tra khoá luồng và mạng"
    liveGuestSection = "Kênh CỦA BẠN (khách tự phát)"
    liveGuestKeyLabel = "Dán stream key của bạn"
    liveGuestStart = "🔴 BẮT ĐẦU PHÁT"
    liveBaseLabel = "Máy chủ go2rtc (tự nhận từ Camera URL)"
    liveNoBase = "Chưa thấy máy chủ go2rtc. Camera phải đi qua go2rtc (URL dạng http://…:1984/…) — bấm 🔍 TÌM CAMERA chọn mục go2rtc, hoặc gõ địa chỉ vào ô trên."
    liveStarting = "Đang bắt đầu phát… (~10 giây)"
    liveStartFail = "Không phát được. Kiểm tra: key dán đúng chưa · kênh đã bật livestream chưa (YouTube lần đầu chờ duyệt ~24h) · máy go2rtc có đang chạy không."
    liveBusyWarn = "⚠ Đang có luồng phát khác — phát thêm sẽ tốn thêm ~4 Mbps mạng của CLB."
    liveFbNote = "Facebook: sau khi bắt đầu, mở facebook.com/live/producer trên điện thoại của BẠN và bấm 'Phát trực tiếp' thì người xem mới thấy."
    liveYtNote = "YouTube: người xem vào youtube.com/@tên-kênh/live. Nhạc bản quyền trong quán có thể khiến video bị tắt tiếng."
    liveKeyMissing = "Chưa có stream key — dán key trước đã."
    liveGuestHint = "Lấy key trên ĐIỆN THOẠI CỦA BẠN: YouTube Studio → Phát trực tiếp → Stream key · Facebook → facebook.com/live/producer → Khóa luồng."
    liveAutoLabel = "Giữ sóng 24/7 — app tự phát lại nếu bị rớt / PC khởi động lại"
    liveClubUrlLabel = "Link xem của kênh (youtube.com/@kênh/live) — để hiện mã QR"
    liveQrHint = "Quét để xem LIVE"
    liveVerifyHint = "⚠ Máy phát không kiểm được khóa luồng. Nếu YouTube/Facebook hiện \"Không có dữ liệu\" thì khóa đã bị đổi — lấy khóa mới rồi phát lại."
    // No placeholders; the rule of one source per key is stated as plain text for the user.
    liveSameKeyBusy = "Khóa luồng này đang có nguồn khác phát rồi. Nền tảng chỉ nhận 1 nguồn cho 1 khóa — dừng nguồn kia trước, hoặc dùng khóa khác."
    liveSlowStart = "Đã nối tới nền tảng nhưng hình lên chậm hơn thường lệ (camera phải chuyển mã). Đợi thêm chục giây rồi xem lại trạng thái ở trên."
    tUndoPending = "⏳ Đang đồng bộ — đợi chút rồi hoàn tác"
    // Four assignments on one line: a heading and three source choices shown under it.
    camSrcLabel = "Nguồn camera"; camSrcDirect = "Trực tiếp"; camSrcGo2rtc = "Qua go2rtc"; camSrcNvr = "Đầu ghi (NVR)"
    camHostLabel = "Địa chỉ IP"; camStreamLabel = "Tên stream (src)"
    camChannelLabel = "Kênh (số trên đầu ghi)"; camSubLabel = "Dùng luồng phụ (nhẹ hơn)"
    camBuildBtn = "✔ Dùng nguồn này"; camCurrentLabel = "Đang dùng:"
    // Mentions the wizard button by name, so it depends on the wzBtn label staying similar.
    camNoneYet = "Chưa chọn camera — bấm Tìm camera bên dưới"
    camManualToggle = "Nhập thủ công (nâng cao)"
    // check var (xem lại rồi đánh tiếp)
    rvTitle = "⚖️ ĐANG CHECK VAR"
    rvEnter = "⚖️ CHECK VAR"
    rvNoRec = "Chưa ghi được hình nên chưa có gì để xem lại — cần go2rtc"
    rvResume = "▶ CHƠI TIẾP"; rvNoRecChip = "⚖️ Bật ghi"
    // xoá clip — khoá bằng PIN của CLB (KHÔNG phải PIN trọng tài)
    clPinLabel = "PIN CLB"; clPinUnlock = "🔓 Mở khoá"
    clPinAsk = "🔒 Nhập PIN CLB mới xoá được clip"; clPinWrong = "❌ PIN không đúng"
    tMarkDup = "⚑ Mốc này đã được ghi rồi"
    bannerPaused = "⏸ TẠM DỪNG — bấm ▶ Tiếp tục để chấm tiếp"
    // The length of the kept clip is fixed wording in rvDisputeSaved, not a formatted value.
    rvDispute = "⚑ Ghi tranh chấp"; rvDisputeSaved = "Đã ghi mốc tranh chấp + giữ clip 20 giây"
    rvCut = "✂ Cắt & lưu clip"; rvIdleWarn = "Trận đang tạm dừng — còn xem tiếp không?"
    rvZoomHint = "Chụm 2 ngón để phóng · chạm 2 lần vào chỗ nghi ngờ"
    // lặp pha A–B
    rvLoopA = "Đã đặt điểm A — kéo tới cuối pha rồi bấm B"
    // rvLoopTooShort states the rule that point B must come after point A, matching the A-then-B
    // flow described by rvLoopA.
    rvLoopOn = "🔁 Đang lặp pha này"; rvLoopOff = "Đã bỏ lặp"; rvLoopTooShort = "Điểm B phải sau điểm A"
    // Each takes one integer. For example, 15 gives "15 giây trước" and 2 gives "2 phút trước".
    rvFrom = "XEM LẠI TỪ"; rvAgoSecFmt = "%d giây trước"; rvAgoMinFmt = "%d phút trước"
    rvSeri = "🎱 CHECK SERI"; rvSeriShort = "🎱 Seri"
    rvScope3 = "3 phút"; rvScope15 = "15 phút"; rvScopeAll = "Cả trận"
    rvReplay = "⏪ Xem lại"; rvExpand = "📺 To"; rvShrink = "🔲 Thu nhỏ"
    rvRecStart = "Đây là đầu bản ghi — trước đó chưa ghi hình"
    rvEndHint = "Đã tới lúc bấm kiểm tra — bấm ▶ để xem lại"
    camZoomHint = "Chụm 2 ngón để phóng to · kéo để dời · chạm 2 lần vào chỗ cần xem"
    loaTatChamMo = "🔇 Loa máy tắt — chạm để mở"
    btnDoiBenTo = "🔁 ĐỔI BÊN"; btnDoiBiTo = "🎱 ĐỔI BI"
    clubWarmupLabel = "Thời gian khởi động (phút)"; clubWarmupHint = "Bỏ trống = không khởi động (không hiện nút Khởi động)"
    wuStart = "▶ KHỞI ĐỘNG"; wuEnd = "■ KẾT THÚC"
    // wuReadyFmt takes one integer (minutes). wuRunningFmt takes two strings, placed before and
    // after the fixed words.
    wuReadyFmt = "⏱ Khởi động %d phút mỗi người"; wuRunningFmt = "⏱ %s ĐANG KHỞI ĐỘNG %s"
    // wuNextToastFmt takes two strings: the first follows the time-up phrase and the second
    // follows "tới".
    wuNext = "⏭ TIẾP"; wuNextToastFmt = "⏱ Hết giờ khởi động %s — tới %s"; wuDone = "✅ Hết giờ khởi động"
    raTimeExt = "Xin thời gian"; raChuyenLuot = "Chuyển lượt"
    rmGon5 = "🎮 Gọn 5 nút"; rmDayDu = "Đầy đủ (dạy phím)"
    // Plain text with no placeholders. It names the OK, ◄ and back keys literally, so it should
    // match how the remote actions are labelled.
    rmGon5Hint = "Chỉ 5 nút dưới đây có tác dụng trên bàn chấm. Mọi phím khác (kể cả OK, ◄ và ↰ Quay lại) không làm gì — bấm nhầm cũng không gián đoạn trận. Nút âm lượng vẫn chỉnh loa."
    xgClubLabel = "Số lần xin thời gian (mỗi người)"; xgClubHint = "Bỏ trống = không giới hạn (chỉ đếm số lần xin)"
    // xgHetFmt takes one string, placed before the rest of the message.
    xgHetFmt = "⏱ %s đã hết lượt xin thời gian"; btnChuyenLuot = "CHUYỂN LƯỢT"
    biTrangNgan = "bi trắng"; biVangNgan = "bi vàng"
    setQuickSection = "Thao tác nhanh"; setDelayLabel = "⏱ Độ trễ camera"
    padToiGian = "🧹 Bàn chấm tối giản (chỉ dàn điểm + Đổi bên + Kết thúc)"
    rvSlow = "🐢 Chậm"; rvMore = "🔧 Thêm"
    ccFine = "⚙️ Chỉnh tinh"; ccQuickSeri = "🎱 Cả seri"
    setCamFloat = "📹 Camera nổi (cửa sổ kéo được)"
    // ccLenFmt uses %.1f, so it needs a Float or Double and rounds to one decimal. For example,
    // 12.34 gives "⏱ 12.3s". Passing an Int makes String.format throw
    // IllegalFormatConversionException.
    ccTitle = "✂ Cắt clip"; ccLenFmt = "⏱ %.1fs"; ccPreview = "Xem thử (lặp)"
    ccExporting = "Đang xuất clip…"; ccFail = "Không xuất được clip"
    // Six assignments on one line. ccTooLong states a two-minute limit as fixed text.
    ccSaved = "Đã lưu vào thư viện clip"; ccSavedDevice = "Đã lưu vào Thư viện phim của máy"; ccTooLong = "Clip tối đa 2 phút"; ccQr = "📲 QR về điện thoại"; ccShare = "📤 Chia sẻ"
    ccSaveDevice = "💾 Lưu vào máy"; ccInLibrary = "Đã có trong thư viện 🎞"
    ccStartSnap = "Điểm A tự bám khung khoá — xem thử đúng bằng clip xuất ra"
    ccNoLan = "Máy chưa vào WiFi quán nên chưa tạo được QR"
    ccQuick15 = "15 giây"; ccQuick30 = "30 giây"; ccQuick60 = "1 phút"
    ccWholeMatch = "Cả trận"; ccFromStart = "⏮ Đầu trận"; ccToNow = "Đến giờ ⏭"
    ccViewAll = "🔍 Cả thanh"; ccViewNear = "🔍 Thu gọn"
    // Each takes one string. ccNoSpaceFmt puts it inside the parentheses after "cần ≈".
    ccEstFmt = "≈ %s"; ccNoSpaceFmt = "Không đủ chỗ trống (cần ≈ %s) — cắt ngắn lại"
    // It takes one integer with a literal percent. For example, 80 gives "Đang xuất clip… 80%".
    ccExportingPctFmt = "Đang xuất clip… %d%%"
    // Takes one integer, the number of minutes.
    ccLongNotSavedFmt = "Clip dài không lưu vào thư viện — tải về ngay trong %d phút"
    // It takes three arguments in order: integer clip count, a size string, and integer days. For
    // example, 5, "1 GB", 7 gives "5 clip · 1 GB · tự xoá sau 7 ngày (trừ clip ghim)".
    clTitle = "🎞 Clip đã lưu"; clUsageFmt = "%d clip · %s · tự xoá sau %d ngày (trừ clip ghim)"
    clEmpty = "Chưa có clip nào. Thấy pha đẹp thì bấm 📸, rồi ✂ cắt clip."
    // clDownloadsFmt takes one integer, the number before "lượt tải".
    clThisMatch = "Trận này"; clOthers = "Trận khác"; clDownloadsFmt = "%d lượt tải"
    padClips = "🎞 Clip"; hlDispute = "Tranh chấp"
    // ẩn bớt nút trên bàn chấm
    padHideSection = "🧹 Ẩn bớt nút trên bàn chấm"
    padHideHint = "Tắt nút quán ít dùng cho màn gọn lại. ⚙️ · ↩ Hoàn tác · 🏁 KẾT THÚC và hàng phím điểm LUÔN hiện."
    padPresetFull = "Đầy đủ (như cũ)"; padPresetLean = "Gọn"
    // remote — dạy phím
    remoteSection = "🎮 Điều khiển từ xa"
    remoteHint = "Chạm một việc rồi bấm phím muốn dùng trên remote — remote hãng nào cũng dạy được. Phím Nguồn, Home và Quay lại thì máy giữ, không gán được."
    // Each takes one string: a device name here, a key name in remoteKeyBlockedFmt below.
    remoteDeviceFmt = "Remote đang dùng: %s"
    remoteKeyBlockedFmt = "Phím %s do máy giữ — chọn phím khác."
    remotePressNow = "Bấm phím…"; remoteCancelLearn = "Thôi, không dạy nữa"
    remoteReset = "Về phím mặc định"
    raNoKey = "chưa gán"
    raPlus1 = "Cộng 1 điểm"; raPlus2 = "Cộng 2 điểm"; raPlus3 = "Cộng 3 điểm"; raPlus5 = "Cộng 5 điểm"
    raMinus1 = "Trừ 1 điểm"
    raPickLeft = "Chọn người bên trái"; raPickRight = "Chọn người bên phải"
    raEndTurn = "Hết lượt"; raFoul = "Phạm lỗi"; raUndo = "Hoàn tác"
    raPause = "Tạm dừng / tiếp tục"; raMark = "Đánh dấu pha hay"
    raSwapSides = "Đổi bên"; raLock = "Khoá phím remote"
    // %s = tên phím để mở khoá
    raLockedToast = "🔒 Đã khoá phím remote"; raUnlockedToast = "🔓 Đã mở khoá phím remote"
    raLockedBannerFmt = "🔒 Phím remote đang khoá — bấm %s để mở"
    // Fixed key captions, including symbols for the page keys; no placeholders.
    rkOk = "OK"; rkVolUp = "VOL +"; rkVolDown = "VOL −"; rkMute = "Tắt tiếng"
    rkMenu = "Menu"; rkDel = "DEL"; rkPageUp = "PAGE ∧"; rkPageDown = "PAGE ∨"
    padBtnQr = "📱 Mã QR xem trận"; padBtnReplay = "📼 Xem lại"
    padBtnReadScore = "🔊 Đọc điểm"
    webPadGoneNote = "🗑 Kèo 3-6 người đã lưu KHÔNG CÒN trên máy chủ (đã bị xoá) — đã bỏ khỏi máy. Tạo kèo mới bên dưới."
    // Pool kiểu 9Scoreboard
    pool9sToggle = "🎱 Pool kiểu 9Scoreboard (bi to dưới đáy, nút trong ô người đang đánh)"
    // p9LoiFmt takes one string, inserted inside the parentheses.
    p9Cong = "+ CỘNG ĐIỂM"; p9Tru = "− TRỪ ĐIỂM"; p9LoiFmt = "⛔ LỖI BI (%s)"
    // It takes one integer. For example, 4 gives "🔁 Đấu lại ván 4 — …".
    p9DauLai = "🔁 ĐẤU LẠI"; p9DauLaiToastFmt = "🔁 Đấu lại ván %d — bi và lỗi của ván đã xoá, tỉ số giữ nguyên"
    p9DoiLuot = "🔄 ĐỔI LƯỢT"; p9HoanTac = "↩ HOÀN TÁC"; p9TamDung = "⏸ TẠM DỪNG"; p9TiepTuc = "▶ TIẾP TỤC"
    // Takes one integer, shown after the words for maximum fouls.
    p9LoiToiDaFmt = "Lỗi tối đa %d"
}
