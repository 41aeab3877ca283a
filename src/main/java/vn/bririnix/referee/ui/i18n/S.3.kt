package vn.bririnix.referee.ui.i18n

/**
 * Holds the UI text for one language as mutable properties, so a language can be filled in by
 * assigning fields after construction. Every field defaults to an empty string except
 * equalizingFmt, so any text that is never assigned shows up blank rather than failing. Names
 * ending in Fmt are format patterns: equalizingFmt takes one %s argument, and a value assigned to
 * it must keep a single %s or String.format will throw or drop the argument.
 */
class S(

    var btnPauseOn: String = "",
    var btnTimeout: String = "",
    var btnMark: String = "",
    var btnSwapSides: String = "",
    var btnSwapBalls: String = "",
    var btnFinish: String = "",

    var targetHitFmt: String = "",
    var btnFinishMatch: String = "",
    var equalizingFmt: String = "⚖ %s còn LƯỢT CÂN BẰNG — cho đánh nốt rồi hãy kết thúc",

    var loadingMatch: String = "",
    var noConnTitle: String = "",
    var noConnHint: String = "",
    var btnBackSetup: String = "",
    var btnScoreOffline: String = "",

    var recBarHint: String = "",

    var tSwapSides: String = "",
    var tSwapBalls: String = "",
    var tTimeoutFmt: String = "",
    var tExtFmt: String = "",
    var tUndo: String = "",

    var tMarkFmt: String = "",
    var hlSeriesFmt: String = "",
    var hlMatchEnd: String = "",
    var hlComebackFmt: String = "",
    var hlManualFmt: String = "",
    var trigHighRun: String = "",
    var trigMatchEnd: String = "",
    var trigComeback: String = "",
    var trigManual: String = "",
    var trigDispute: String = "",

    var setTitle: String = "",
    var name1: String = "",
    var name2: String = "",
    var setCameraLabel: String = "",
    var camAudio: String = "",

    var recSection: String = "",
    var recInfoFmt: String = "",
    var recAuto: String = "",
    var recLowQ: String = "",
    var recBudgetLabel: String = "",
    var hoursFmt: String = "",

    var btnChangeMatch: String = "",
    var langLabel: String = "",
    var on: String = "",
    var off: String = "",

    var completeTitle: String = "",
    var completedCaption: String = "",
    var btnWatchReplay: String = "",
    var btnNewMatch: String = "",

    var rpTitle: String = "",

    var rpUsageFmt: String = "",
    var rpEmpty: String = "",
    var rpCurrent: String = "",
    var rpOthers: String = "",
    var rpPin: String = "",
    var rpUnpin: String = "",
    var rpDelete: String = "",
    var rpDeleteConfirm: String = "",
    var rpWatch: String = "",
    var rpBackList: String = "",
    var rpDispute: String = "",
    var rpDisputeHint: String = "",
    var rpMarkBtn: String = "",
    var rpMarkAtFmt: String = "",
    var rpMarked: String = "",
    var rpExporting: String = "",
    var rpShareTitle: String = "",
    var rpShareFail: String = "",

    var modeTournament: String = "",
    var modeClub: String = "",
    var clubHint: String = "",
    var clubTarget: String = "",
    var clubShotClock: String = "",
    var scExpired: String = "",
)
