/*
 * Holds the app's user-facing text as one flat set of mutable String properties on a plain class,
 * so a whole language can be switched by assigning fields on an instance. Many fields start as
 * empty strings and the rest carry built-in text, so reading a field before it is assigned gives
 * either "" or that built-in text. Values that contain %s, %d or a positional %1$s are patterns
 * for String.format. The count, order and type of arguments each pattern expects come from its
 * text, not from its name. The class has no logic, and every read and write goes straight to a
 * backing field.
 */
package vn.bririnix.referee.ui.i18n

/**
 * Every property is initialized inline, so S() needs no arguments and no field is ever null. Each
 * type is a non-nullable String, so assigning null does not compile, and "" is the only way to
 * blank a label.
 */
class S {
    /**
     * The first run of fields has no built-in text, so until a value is assigned, anything bound
     * to them shows nothing instead of failing.
     */
    var cancel: String = ""
    var save: String = ""
    var close: String = ""
    /**
     * Named as a pattern but empty by default. String.format with an empty pattern returns "" and
     * ignores extra arguments, so an unassigned pattern fails silently instead of throwing.
     */
    var localResumeFmt: String = ""
    var dlHighlight: String = ""
    var dlNoHighlight: String = ""
    var lowDiskTitle: String = ""
    var lowDiskMsgFmt: String = ""
    var lowDiskOpen: String = ""
    var lowDiskPaused: String = ""
    var lowDiskStopRec: String = ""
    var lowDiskKeep: String = ""
    var longMatchTitle: String = ""
    var longMatchMsg: String = ""
    var longMatchEnd: String = ""
    var longMatchKeep: String = ""
    var appTitle: String = ""
    var appSubtitle: String = ""
    var secTournament: String = ""
    var tournamentIdLabel: String = ""
    var pinLabel: String = ""
    var cameraUrlLabel: String = ""
    var btnLoadMatches: String = ""
    var loadingShort: String = ""
    var manualMatchToggle: String = ""
    var secPickMatch: String = ""
    var pickMatchEmptyHint: String = ""
    var msgEnterTidFirst: String = ""
    var msgNoMatches: String = ""
    var msgListFail: String = ""
    var stInProgress: String = ""
    var stWarmup: String = ""
    var stScheduled: String = ""
    var matchWord: String = ""
    var noAthlete: String = ""
    var btnStart: String = ""
    var btnStartPickMatch: String = ""
    var btnStartEnterPin: String = ""
    var verifying: String = ""
    var errNotFound: String = ""
    /**
     * Empty until assigned. The text put here decides how many arguments String.format expects,
     * and a pattern with more specifiers than supplied arguments throws
     * MissingFormatArgumentException.
     */
    var errServerFmt: String = ""
    var errNoConn: String = ""
    /**
     * Carries built-in text with no % character, so it can be shown directly or passed through
     * String.format and come out unchanged.
     */
    var errMismatch: String = "❌ Mã và PIN không khớp — kiểm tra lại rồi thử lại."
    /**
     * The backslash before each dollar sign stops Kotlin from reading $s as string interpolation,
     * so the runtime text holds %1$s and %2$s. With these indexes, String.format(p, "X", "Y") puts
     * X in slot 1 and Y in slot 2 even if a translation moves the slots around.
     */
    var camRouteMismatchFmt: String = "🔴 Bảng điểm đang cắm 2 đường mạng: %1\$s KHÔNG thấy máy chủ camera, %2\$s thì thấy. Rút dây mạng thừa (hoặc cắm dây vào cùng mạng với máy tính quán) rồi chạm để thử lại."
    /**
     * The %s is the network the camera was reached through after the switch.
     */
    var camRouteFixedFmt: String = "🟢 Camera sẵn sàng — đã chuyển sang %s (đường mạng mặc định không tới được máy chủ camera)"

    // ── Kết nối hỗ trợ từ xa ──
    var rsButton: String = "🔗 Kết nối hỗ trợ từ xa"
    var rsTitle: String = "Kết nối hỗ trợ từ xa"
    /**
     * The embedded \n splits this hint into two lines wherever line breaks are honoured. A
     * translation that drops it joins both sentences into one line.
     */
    var rsHint: String = "Gọi cho kỹ thuật ZORIVA để lấy mã 6 số, rồi gõ vào ô dưới.\nBước này tải khoảng 65 MB nên có thể mất vài phút — giữ máy có mạng và đừng bấm lại."
    var rsCode: String = "Mã 6 số"
    var rsConnect: String = "KẾT NỐI"
    var rsWorking: String = "Đang tải và kết nối, vui lòng chờ…"
    /**
     * The single %s sits before a \n, so format(p, "X") puts X at the end of the first line and
     * leaves the second line fixed.
     */
    var rsDoneFmt: String = "✅ Đã kết nối. Địa chỉ hỗ trợ: %s\nBáo lại cho kỹ thuật ZORIVA."

    // ── Mã PIN ──
    var rsPinButton: String = "🔑 Đặt mã hỗ trợ"
    var rsPinSaved: String = "🔑 Đã có mã hỗ trợ"
    var rsPinTitle: String = "Mã hỗ trợ kỹ thuật"
    var rsPinHint: String = "Đặt mã 6 số để kỹ thuật ZORIVA hỗ trợ được từ xa (đẩy bản cập nhật, chỉnh camera).\nMáy chưa có mã thì mọi việc đều phải làm tay tại chỗ. Mã do chủ quán giữ."
    var rsPinLabel: String = "Mã 6 số"
    var rsPinSave: String = "LƯU MÃ"
    var rsPinOk: String = "✅ Đã lưu mã hỗ trợ."
    /**
     * Has built-in text while the block after it goes back to empty defaults, so this label shows
     * even if no language values are applied.
     */
    var sbThemeSection: String = "Giao diện bảng điểm"
    var rvTitle: String = ""
    var rvEnter: String = ""
    var rvNoRec: String = ""
    var rvResume: String = ""
    var rvNoRecChip: String = ""
    var clPinLabel: String = ""
    var clPinUnlock: String = ""
    var clPinAsk: String = ""
    var clPinWrong: String = ""
    var tMarkDup: String = ""
    var bannerPaused: String = ""
    var rvDispute: String = ""
    var rvDisputeSaved: String = ""
    var rvCut: String = ""
    var rvIdleWarn: String = ""
    var rvZoomHint: String = ""
    var rvLoopA: String = ""
    var rvLoopOn: String = ""
    var rvLoopOff: String = ""
    var rvLoopTooShort: String = ""
    var rvFrom: String = ""
    /**
     * Both age patterns start empty. Once text is assigned, the caller must pass the type each
     * specifier demands, because %d rejects a String at format time.
     */
    var rvAgoSecFmt: String = ""
    var rvAgoMinFmt: String = ""
    var rvSeri: String = ""
    var rvSeriShort: String = ""
    var rvScope3: String = ""
    var rvScope15: String = ""
    var rvScopeAll: String = ""
    var rvReplay: String = ""
    var rvExpand: String = ""
    var rvShrink: String = ""
    var rvRecStart: String = ""
    var rvEndHint: String = ""
    var camZoomHint: String = ""
    var loaTatChamMo: String = ""
    var btnDoiBenTo: String = ""
    var btnDoiBiTo: String = ""
    var clubWarmupLabel: String = ""
    var clubWarmupHint: String = ""
    var wuStart: String = ""
    var wuEnd: String = ""
    var wuReadyFmt: String = ""
    var wuRunningFmt: String = ""
    var wuDone: String = ""
    var wuNext: String = ""
    var wuNextToastFmt: String = ""
    var raTimeExt: String = ""
    var raChuyenLuot: String = ""
    var rmGon5: String = ""
    var rmDayDu: String = ""
    var rmGon5Hint: String = ""
    var xgClubLabel: String = ""
    var xgClubHint: String = ""
    var xgHetFmt: String = ""
    var btnChuyenLuot: String = ""
    var biTrangNgan: String = ""
    var biVangNgan: String = ""
    var setQuickSection: String = ""
    var setDelayLabel: String = ""
    var padToiGian: String = ""
    var rvSlow: String = ""
    var rvMore: String = ""
    var ccFine: String = ""
    var ccQuickSeri: String = ""
    var setCamFloat: String = ""
    var ccTitle: String = ""
    var ccLenFmt: String = ""
    var ccPreview: String = ""
    var ccExporting: String = ""
    var ccFail: String = ""
    var ccSaved: String = ""
    var ccSavedDevice: String = ""
    var ccTooLong: String = ""
    var ccQr: String = ""
    var ccShare: String = ""
    var ccSaveDevice: String = ""
    var ccInLibrary: String = ""
    var ccStartSnap: String = ""
    var ccNoLan: String = ""
    var ccQuick15: String = ""
    var ccQuick30: String = ""
    var ccQuick60: String = ""

    // --- Clip rút trong trận ---
    var ccWholeMatch: String = ""
    var ccFromStart: String = ""
    var ccToNow: String = ""
    var ccViewAll: String = ""
    var ccViewNear: String = ""
    var ccEstFmt: String = ""
    var ccNoSpaceFmt: String = ""
    /**
     * A percentage pattern assigned here must write any literal percent sign as %%. A lone %
     * followed by an invalid conversion character makes String.format throw
     * UnknownFormatConversionException.
     */
    var ccExportingPctFmt: String = ""
    var ccLongNotSavedFmt: String = ""

    // --- Quản lý clip trong trận ---
    var clTitle: String = ""
    var clUsageFmt: String = ""
    var clEmpty: String = ""
    var clThisMatch: String = ""
    var clOthers: String = ""
    var clDownloadsFmt: String = ""

    // --- Panel ---
    var padClips: String = ""
    var hlDispute: String = ""
    var padHideSection: String = ""
    var padHideHint: String = ""
    var padPresetFull: String = ""
    var padPresetLean: String = ""
    var padBtnQr: String = ""
    var padBtnReplay: String = ""
    var padBtnReadScore: String = ""
    var webPadGoneNote: String = ""

    // --- Phím điều khiển từ xa ---
    var remoteSection: String = ""
    var remoteHint: String = ""
    var remoteDeviceFmt: String = ""
    var remoteKeyBlockedFmt: String = ""
    var remotePressNow: String = ""
    var remoteCancelLearn: String = ""
    var remoteReset: String = ""
    // tên hành động
    var raNoKey: String = ""
    var raPlus1: String = ""
    var raPlus2: String = ""
    var raPlus3: String = ""
    var raPlus5: String = ""
    var raMinus1: String = ""
    var raPickLeft: String = ""
    var raPickRight: String = ""
    var raEndTurn: String = ""
    var raFoul: String = ""
    var raUndo: String = ""
    var raPause: String = ""
    var raMark: String = ""
    var raSwapSides: String = ""
    // nút Khóa + toast chuyển trạng thái + thanh báo
    var raLock: String = ""
    var raLockedToast: String = ""
    var raUnlockedToast: String = ""
    var raLockedBannerFmt: String = ""
    // tên phím remote
    var rkOk: String = ""
    var rkVolUp: String = ""
    var rkVolDown: String = ""
    var rkMute: String = ""
    var rkMenu: String = ""
    var rkDel: String = ""
    var rkPageUp: String = ""
    var rkPageDown: String = ""

    // --- 9 bi ---
    var pool9sToggle: String = ""
    var p9Cong: String = ""
    var p9Tru: String = ""
    var p9LoiFmt: String = ""
    var p9DauLai: String = ""
    var p9DauLaiToastFmt: String = ""
    var p9DoiLuot: String = ""
    var p9HoanTac: String = ""
    var p9TamDung: String = ""
    var p9TiepTuc: String = ""
    var p9LoiToiDaFmt: String = ""

    /**
     * The setup-wizard fields from here down to wzCredHint start empty. Only wzCamIpTuDong, just
     * after them, has built-in text.
     */
    var wzBtn: String = ""
    var wzTitle: String = ""
    var wzScanning: String = ""
    var wzRescan: String = ""
    var wzIpTay: String = ""
    var wzIpTayBtn: String = ""
    var wzIpTayHint: String = ""
    var wzFoundCams: String = ""
    var wzFoundGo2rtc: String = ""
    var wzNone: String = ""
    var wzNoneHint: String = ""
    var wzPcOff: String = ""
    var wzMyNet: String = ""
    var wzUser: String = ""
    var wzPass: String = ""
    var wzTest: String = ""
    var wzTestingFmt: String = ""
    var wzOk: String = ""
    var wzFailAll: String = ""
    var wzUseThis: String = ""
    var wzPickHint: String = ""
    var wzFailAuth: String = ""
    var wzFailNoRtsp: String = ""
    var wzDiagBtn: String = ""
    var wzDiagSending: String = ""
    var wzDiagSentFmt: String = ""
    var wzDiagErr: String = ""
    var wzCredHint: String = ""
    var wzCamIpTuDong: String = "⚠ Camera này dùng IP TỰ ĐỘNG (DHCP). Router cấp IP mới thì app tự tìm lại theo số serial/MAC, nhưng đặt IP CỐ ĐỊNH cho camera vẫn chắc hơn."
    var targetFmt: String = ""
    var innFmt: String = ""
    var recWord: String = ""
    var recIdle: String = ""
    var innLimitFmt: String = ""
    var innLimitHitFmt: String = ""
    var btnInnLimitContinue: String = ""
    var statPoints: String = ""
    var statTurns: String = ""
    var playerNoFmt: String = ""
    var dlTitle: String = ""
    var dlHint: String = ""
    var dlQuick30: String = ""
    var dlPickRange: String = ""
    var dlLibrary: String = ""
    var dlExporting: String = ""
    var dlProgressFmt: String = ""
    var dlDone: String = ""
    var dlWaiting: String = ""
    var dlNoRec: String = ""
    var camFallbackOn: String = ""
    var clubInnLimitLabel: String = ""
    var clubInnLimitHint: String = ""
    var bannerPinRevoked: String = ""
    var bannerOffline: String = ""
    var bannerPendingFmt: String = ""
    var bannerSlowNet: String = "\ud83d\udcf6 M\u1ea1ng ch\u1eadm \u2014 \u0111i\u1ec3m v\u1eabn L\u01afU TR\u00caN M\u00c1Y, \u0111ang g\u1eedi\u2026"
    /**
     * Takes one integer. format(p, 5) gives "Inn 5", while passing a String makes String.format
     * throw IllegalFormatConversionException.
     */
    var statTurnsFmt: String = "Inn %d"
    /**
     * The s after %d is a literal letter, not a %s specifier. format(p, 3) therefore ends in "3s",
     * and only one integer argument is consumed.
     */
    var delayBadgeFmt: String = "TR\u1ec4 %ds"
    /**
     * Same %d-then-s shape as the badge above. format(p, 10) ends in "10s", and a non-integer
     * argument throws.
     */
    var delayBufferingFmt: String = "Camera tr\u1ec5 \u2014 \u0111\u1ec7m c\u00f2n %ds"
    /**
     * One %d in the middle of the text, so format(p, 15) puts 15 in that place. Any other argument
     * count or type either throws or leaves extra arguments unused.
     */
    var rpQrDownloadFmt: String = "\ud83d\udcf2 Qu\u00e9t \u0111\u1ec3 T\u1ea2I CLIP v\u1ec1 \u0111i\u1ec7n tho\u1ea1i (c\u00f9ng WiFi qu\u00e1n, h\u1ebft h\u1ea1n %d ph\u00fat)"
    var activeChip: String = ""
    var seriesFmt: String = ""
    var btnEndTurn: String = ""
    var btnFoul: String = ""
    var btnUndo: String = ""
    var btnPauseOn: String = ""
    var btnPauseOff: String = ""
    var btnExtFmt: String = ""
    var btnTimeout: String = ""

    var btnMark: String = ""
    var btnSwapSides: String = ""
    var btnSwapBalls: String = ""
    var btnFinish: String = ""

    var targetHitFmt: String = ""
    var btnFinishMatch: String = ""
    /**
     * Unlike its neighbours this field has a default. It is a format pattern that takes one %s
     * argument, and a value assigned to it must keep a single %s or String.format will throw or
     * drop the argument.
     */
    var equalizingFmt: String = "⚖ %s còn LƯỢT CÂN BẰNG — cho đánh nốt rồi hãy kết thúc"

    /**
     * Back to empty defaults. Unlike equalizingFmt just above, these screen texts stay blank until
     * a language fills them.
     */
    var loadingMatch: String = ""
    var noConnTitle: String = ""
    var noConnHint: String = ""
    var btnBackSetup: String = ""
    var btnScoreOffline: String = ""

    var recBarHint: String = ""

    var tSwapSides: String = ""
    var tSwapBalls: String = ""
    var tTimeoutFmt: String = ""
    var tExtFmt: String = ""
    var tUndo: String = ""

    var tMarkFmt: String = ""
    var hlSeriesFmt: String = ""
    var hlMatchEnd: String = ""
    var hlComebackFmt: String = ""
    var hlManualFmt: String = ""
    var trigHighRun: String = ""
    var trigMatchEnd: String = ""
    var trigComeback: String = ""
    var trigManual: String = ""
    var trigDispute: String = ""

    var setTitle: String = ""
    var name1: String = ""
    var name2: String = ""
    var setCameraLabel: String = ""
    var camAudio: String = ""

    var recSection: String = ""
    var recInfoFmt: String = ""
    var recAuto: String = ""
    var recLowQ: String = ""
    var recBudgetLabel: String = ""
    var hoursFmt: String = ""

    var btnChangeMatch: String = ""
    var langLabel: String = ""
    var on: String = ""
    var off: String = ""

    var completeTitle: String = ""
    var completedCaption: String = ""
    var btnWatchReplay: String = ""
    var btnNewMatch: String = ""

    var rpTitle: String = ""

    var rpUsageFmt: String = ""
    var rpEmpty: String = ""
    var rpCurrent: String = ""
    var rpOthers: String = ""
    /**
     * Has built-in text while the neighbouring rpCurrent and rpOthers start empty, so these two
     * labels show text even if nothing is assigned.
     */
    var rpThisMatch: String = "Clip trận này"
    var rpOtherClips: String = "Clip trận khác"
    var rpPin: String = ""
    var rpUnpin: String = ""
    var rpDelete: String = ""
    var rpDeleteConfirm: String = ""
    var rpWatch: String = ""
    var rpBackList: String = ""
    var rpDispute: String = ""
    var rpDisputeHint: String = ""
    var rpMarkBtn: String = ""
    var rpMarkAtFmt: String = ""
    var rpMarked: String = ""
    var rpExporting: String = ""
    var rpShareTitle: String = ""
    var rpShareFail: String = ""

    var modeTournament: String = ""
    var modeClub: String = ""
    var clubHint: String = ""
    var clubTarget: String = ""
    var clubShotClock: String = ""
    var scExpired: String = ""

    // ── CLB ────────────────────────────────────────────────────────────────
    var clubOnlineToggle: String = ""
    var clubCodeLabel: String = ""
    var clubPinLabel: String = ""
    var clubOnlineHint: String = ""
    // Roster auto-fill: setupSubmit looks the teams up by an event code and its key.
    var rosterAutoFill: String = ""; var rosterCodeLabel: String = ""; var rosterKeyLabel: String = ""
    // ── Friendly match creation ────────────────────────────────────────────
    var friendlyCreating: String = ""
    var friendlyDlgTitle: String = ""
    var friendlyDlgShare: String = ""
    var friendlyDlgStart: String = ""
    var clubDiscipline: String = ""
    var d3c: String = ""
    var d1c: String = ""
    var dLibre: String = ""
    var d8b: String = ""
    var d9b: String = ""
    var clubTarget2: String = ""
    var tableLabel: String = ""
    var tSolo: String = ""
    var tDoubles: String = ""
    var tM3: String = ""
    var tM4: String = ""
    var mate1: String = ""
    var mate2: String = ""
    var name3: String = ""
    var name4: String = ""
    var multiNeedsOnline: String = ""
    var multiWebPad: String = ""
    var webPadResume: String = ""
    var aboutLabel: String = ""

    // ── Wallet / tournament picker ─────────────────────────────────────────
    var pickTour: String = ""
    var pickTourTitle: String = ""
    var pickTourEmpty: String = ""

    // ── Role choice and PIN gate for referees ──────────────────────────────
    var roleTitle: String = ""
    var roleReferee: String = ""
    var roleRefereeSub: String = ""
    var roleViewer: String = ""
    var roleViewerSub: String = ""
    var roleViewerOnly: String = ""
    var errPinRequired: String = ""
    var errPinWrong: String = ""
    var checkingPin: String = ""

    // ── Live-viewer banner + start-match cue ───────────────────────────────
    var bannerViewer: String = ""
    var btnStartMatch: String = ""
    var btnContinueMatch: String = ""
    var startMatchHint: String = ""
    var btnBracket: String = ""
    var bracketTitle: String = ""
    var stDone: String = ""
    var btnEnterMatch: String = ""
    /**
     * The three update patterns start empty. Their argument lists exist only once text is
     * assigned, so the caller and the assigned text must agree on argument count and type.
     */
    var updateBannerFmt: String = ""
    var updateDownloadingFmt: String = ""
    var updateFailFmt: String = ""

    // ── Camera test / live broadcast ───────────────────────────────────────
    var camTestBtn: String = ""
    var camTestTitle: String = ""
    var camTestConnecting: String = ""
    var camTestHint: String = ""
    var camTestNoUrl: String = ""
    var liveBtn: String = ""
    var liveTitle: String = ""
    var liveStatusOn: String = ""
    var liveStatusOff: String = ""
    var liveStop: String = ""
    var liveClubSection: String = ""
    var liveClubKeyLabel: String = ""
    var liveClubStart: String = ""
    var liveKieuBangDiem: String = ""
    var liveKieuMayTinh: String = ""
    var liveChatLuong: String = ""
    var liveCl480: String = ""
    var liveCl720: String = ""
    var liveCl1080: String = ""
    var liveViTri: String = ""
    var liveTiengCamera: String = ""
    /**
     * Declarations with no explicit type get String from the "" initializer, so they behave
     * exactly like the typed fields above. Each semicolon-separated declaration is an independent
     * property.
     */
    var liveGiuSong = ""; var livePhaNoi = ""; var livePhaPhat = ""; var livePhaNoiLai = ""; var livePhaLoiFmt = ""
    var liveThongSoFmt = ""; var liveMatHinh = ""; var liveMayCu = ""; var liveChuaCamera = ""; var liveKhongNoiDuoc = ""
    var liveGuestSection = ""; var liveGuestKeyLabel = ""; var liveGuestStart = ""; var liveBaseLabel = ""
    var liveNoBase = ""; var liveStarting = ""; var liveStartFail = ""; var liveBusyWarn = ""
    var liveFbNote = ""; var liveYtNote = ""; var liveKeyMissing = ""; var liveGuestHint = ""
    var liveAutoLabel = ""; var liveClubUrlLabel = ""; var liveQrHint = ""; var liveVerifyHint = ""
    var liveSameKeyBusy = ""; var liveSlowStart = ""; var tUndoPending = ""
    var camSrcLabel = ""; var camSrcDirect = ""; var camSrcGo2rtc = ""; var camSrcNvr = ""; var camHostLabel = ""; var camStreamLabel = ""; var camChannelLabel = ""; var camSubLabel = ""; var camBuildBtn = ""; var camCurrentLabel = ""; var camNoneYet = ""; var camManualToggle = ""
    /**
     * Unlike d3c, d1c, dLibre, d8b and d9b, which start empty, this field has built-in text, so it
     * shows even when the others are blank.
     */
    var d10b = "Pool 10"

    /**
     * rackVanFmt needs an integer, so format(p, 2) ends in 2. rackFoulBtnFmt has %s, which accepts
     * any object through its toString, so passing an Int there does not throw.
     */
    var rackVanFmt = "Ván %d"; var rackTurnBtn = "🔄 Đổi lượt"; var rackFoulBtnFmt = "⛔ Lỗi (%s)"
    /**
     * One %d and nothing else to fill. format(p, 4) puts 4 at the end of the text.
     */
    var rackRerackFmt = "🎱 XẾP BI XONG — VÀO VÁN %d"
    var rackChooseGroupBtn = "🎱 Chọn nhóm"
    /**
     * The %s is the first token, so the argument's text opens the warning. An empty argument
     * leaves the sentence starting with a space.
     */
    var rackFoulWarnFmt = "⚠️ %s sẽ bị xử thua ván nếu phạm lỗi lần nữa"
    /**
     * Takes one integer for %d. Passing a String here throws, while rackFoulBtnFmt accepts either.
     */
    var rackEarlyMoneyTitleFmt = "🎱 Bi %d vào sớm"
    /**
     * This takes the player and the rack number, so the order is string, int.
     */
    var rackEarlyMoneyMsgFmt = "Còn bi nhỏ hơn. Hôm nay ĐÁNH PHÁI TRÚNG — đúng + báo trước (9-Ball: báo trúng bi vía) → %s THẮNG ván %d (luật WPA). Sai/không báo trước → Huỷ rồi trả bi để đánh tiếp."
    var rackEarly8Title = "⚫ Bi 8 rơi sớm"
    /**
     * Specifiers run %s, %s, %d, and plain specifiers consume arguments left to right. format(p,
     * "A", "B", 3) places A first, B second and 3 last, and leaving out the third argument throws
     * MissingFormatArgumentException.
     */
    var rackEarly8MsgFmt = "%s chưa sạch nhóm — bi 8 xuống lúc này là THUA ván theo luật. %s thắng ván %d?"
    var rackFoulOutTitle = "⛔ Chạm giới hạn lỗi"
    /**
     * The order is %s, %d, %s, %d, so the arguments go string, int, string, int. format(p, "A", 3,
     * "B", 2) fills them in that order, while swapping the middle two hands a String to %d and
     * throws.
     */
    var rackFoulOutMsgFmt = "%s phạm lỗi thứ %d trong ván — xử THUA ván. %s thắng ván %d?"
    /**
     * One %s at the front, filled by a single argument. This title pairs with rackChooseGroupMsg,
     * which has no placeholder.
     */
    var rackChooseGroupTitleFmt = "🎱 %s chọn nhóm bi"
    var rackChooseGroupMsg = "Đối thủ tự nhận nhóm còn lại"
    var rackSolid = "Bi trơn (1-7)"
    var rackStripe = "Bi sọc (9-15)"
    var rackSolidShort = "Trơn 1-7"
    var rackStripeShort = "Sọc 9-15"
    /**
     * The %s takes any value through toString, so a number or a list of names formats without
     * error. format(p, 2) puts 2 after the colon and space.
     */
    var rackFoulStatFmt = "Lỗi: %s"
    var rackWinBtn = "🏆 Thắng ván"
    var rackConfirm = "Xác nhận"
    var rackLater = "Để sau (bàn còn mở)"
    var rackSlopBtn = "❔ Sai gọi"
    /**
     * No placeholder, so the parentheses and digits in it are literal text and it can be shown
     * without String.format.
     */
    var rackSlopToast = "❔ Bi vào không như gọi — bi vẫn tính, đổi lượt (WPA 10-ball)"
    var adTapHint = "Chạm để tiếp tục"

    // ── Chọn số người chơi ──
    var tM5 = "5 người"
    /**
     * tM5 and tM6 carry built-in text while tM3 and tM4 start empty. The same split holds for
     * name5 and name6 against name3 and name4.
     */
    var tM6 = "6 người"
    var name5 = "Người chơi 5"
    var name6 = "Người chơi 6"
    var camStatusChecking = "Đang kiểm tra camera…"
    var camStatusOk = "🟢 Camera sẵn sàng — nguồn phản hồi tốt"
    /**
     * The quote marks around %s are literal characters in the pattern, so the caller passes the
     * bare stream name and format adds nothing around it.
     */
    var camStatusStreamMissFmt = "🟠 Bộ phát đang chạy nhưng THIẾU luồng “%s” — kiểm tra tên stream trong go2rtc"
    /**
     * The %s is filled with the go2rtc server's address.
     */
    var camStatusGo2rtcDownFmt = "🔴 Máy chủ go2rtc (%s) chưa chạy — bật go2rtc ở máy tính rồi bấm để thử lại"
    /**
     * One %s filled by a single argument. A caller that passes two values gets no error, but the
     * second value is dropped.
     */
    var camStatusCamDownFmt = "🔴 Không tới được camera %s — kiểm tra WiFi/IP và camera có điện"
    /** Placeholder khung camera khi bàn CHƯA có camera. */
    var noCamTitle = "Chưa có camera"
    var noCamHint = "Chạm để thiết lập"
    /**
     * The %s sits between two \n, so the argument gets its own middle line. An argument that
     * itself contains line breaks adds more lines.
     */
    var camWebErrFmt = "⚠ Không tải được camera\n%s\nĐang tự thử lại…"
    var setPipFloat = "📌 Camera nổi trên màn"
    var btnSlop = "🎱 SLOP"
    /**
     * The %d comes before a \n, so format(p, 12) puts 12 on the first line. The argument must be
     * an integer type, or format throws.
     */
    var camNoPictureFmt = "⚠ Camera chưa lên hình (%d giây)\nMáy đang tự thử lại — không cần bấm gì"
    /**
     * Contains no % character, so String.format would leave it unchanged. Any literal % added to a
     * pattern in this class must be written %% or formatting throws.
     */
    var recNeedsGo2rtc = "⚠ Chỉ ghi hình được khi camera qua go2rtc (http…?src=…). Camera nối rtsp trực tiếp hiện được hình nhưng KHÔNG ghi lại được."
    /** Thông báo khi máy nhận camera của bàn từ CLB. */
    var camTableApplied = "📹 Đã nhận camera của bàn từ CLB"
    /** Tự dò lại khi địa chỉ bộ phát đổi/mất. */
    var camHealing = "🔎 Bộ phát đổi địa chỉ? Đang quét mạng tìm lại…"
    /** Đang tự đổi camera sang H.264. */
    var camFixingH264 = "🔧 Camera đang phát H.265 — đang tự đổi sang H.264 giúp…"
    /** Camera phát H.265 nên bảng điểm không hiện hình. */
    var camNeedH264Title = "⚠ Camera đang phát H.265 nên bảng điểm KHÔNG hiện hình"
    /**
     * The single %s is the camera address, shown in step 2. Each step stays on its own line.
     */
    var camNeedH264Steps = "Sửa một lần, khoảng 1 phút:\n1. Mở trình duyệt trên điện thoại hoặc máy tính cùng mạng\n2. Vào địa chỉ camera: %s\n3. Đăng nhập camera\n4. Mở Video (Encode) → chọn Luồng phụ (Sub Stream/Extra)\n5. Đổi H.265 thành H.264 → Lưu\n6. Quay lại đây và bấm THỬ LẠI"
    /**
     * Takes two %s, both the scoreboard's network, so the caller passes that value twice.
     */
    var camScanEmptyFmt = "Bảng điểm đang ở mạng %s — camera PHẢI cùng mạng này.\nCách làm:\n1. Cắm camera vào cùng router với bảng điểm\n2. Nếu camera còn địa chỉ gốc của hãng, đổi sang mạng %s\n3. Bấm QUÉT LẠI"
}
