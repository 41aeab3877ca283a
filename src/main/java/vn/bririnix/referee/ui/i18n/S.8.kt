package vn.bririnix.referee.ui.i18n

/**
 * One mutable String field per piece of UI text. Every field starts as an empty string, so any
 * text never assigned shows up blank rather than failing.
 */
class S {

    // --- Clip rút trong trận ---
    var ccWholeMatch: String = ""
    var ccFromStart: String = ""
    var ccToNow: String = ""
    var ccViewAll: String = ""
    var ccViewNear: String = ""
    /**
     * Names ending in Fmt set these fields apart from plain labels. Whatever fills them must keep
     * the shape their users expect, since nothing in this class checks it.
     */
    var ccEstFmt: String = ""
    var ccNoSpaceFmt: String = ""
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
}
