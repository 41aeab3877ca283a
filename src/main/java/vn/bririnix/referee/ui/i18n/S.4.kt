package vn.bririnix.referee.ui.i18n

/**
 * One mutable String per piece of interface text, grouped by screen. Every field starts empty, so
 * any field left unassigned shows as blank text rather than failing. All fields are var, so text
 * can be swapped after construction, for example when changing language, without creating a new
 * instance.
 */
class S {
    // ── CLB ────────────────────────────────────────────────────────────────
    var clubTarget: String = ""
    var scExpired: String = ""
    var clubOnlineToggle: String = ""
    var clubCodeLabel: String = ""
    var clubPinLabel: String = ""
    var clubOnlineHint: String = ""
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
    /**
     * This is a separate field from clubTarget. Assigning one never updates the other, so both
     * need setting.
     */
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
}
