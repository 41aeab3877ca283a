package vn.bririnix.referee.ui.i18n

/**
 * Holds UI text as mutable fields. Most start empty, so that text shows blank until it is
 * assigned. Fields ending in Fmt are format patterns, so any replacement must keep the same
 * placeholders in the same order and type.
 */
class S {
    var verifying: String = ""
    var errServerFmt: String = ""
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
    /**
     * Unlike the fields above, this and the next few have built-in defaults, so they render even
     * if never assigned.
     */
    var bannerSlowNet: String = "\ud83d\udcf6 M\u1ea1ng ch\u1eadm \u2014 \u0111i\u1ec3m v\u1eabn L\u01afU TR\u00caN M\u00c1Y, \u0111ang g\u1eedi\u2026"
    /**
     * Takes one integer, so "Inn %d" with 3 gives "Inn 3". A non-integer argument makes
     * String.format throw IllegalFormatConversionException.
     */
    var statTurnsFmt: String = "Inn %d"
    /**
     * The s right after %d is literal text, so the argument must be a plain integer.
     */
    var delayBadgeFmt: String = "TR\u1ec4 %ds"
    var delayBufferingFmt: String = "Camera tr\u1ec5 \u2014 \u0111\u1ec7m c\u00f2n %ds"
    /**
     * Expects exactly one integer argument for its single %d.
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
}
