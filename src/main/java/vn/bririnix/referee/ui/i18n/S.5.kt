package vn.bririnix.referee.ui.i18n

// This file is an excerpt of the class S. It holds the live-stream and camera
// labels, plus the rack, foul and early-ball messages. The member below is declared
// elsewhere in the class:
// var rackEarlyMoneyMsgFmt: String
data class S(
    val single: String,
    val team: String,
    val nameA: String,
    val nameB: String,
    val help: Map<String, String>,
    private val vanFmt: String,
    private val mainFmt: String,
    private val xaFmt: String
) {
    /**
     * These live and camera labels start empty, so they show blank until something assigns them.
     */
    var liveCl720 = ""; var liveViTri = ""; var liveTiengCamera = ""
    var liveGiuSong = ""; var livePhaNoi = ""; var livePhaPhat = ""; var livePhaNoiLai = ""; var livePhaLoiFmt = ""
    var liveThongSoFmt = ""; var liveMatHinh = ""; var liveMayCu = ""; var liveChuaCamera = ""; var liveKhongNoiDuoc = ""
    var liveGuestSection = ""; var liveGuestKeyLabel = ""; var liveGuestStart = ""; var liveBaseLabel = ""
    var liveNoBase = ""; var liveStarting = ""; var liveStartFail = ""; var liveBusyWarn = ""
    var liveFbNote = ""; var liveYtNote = ""; var liveKeyMissing = ""; var liveGuestHint = ""
    var liveAutoLabel = ""; var liveClubUrlLabel = ""; var liveQrHint = ""; var liveVerifyHint = ""
    var liveSameKeyBusy = ""; var liveSlowStart = ""; var tUndoPending = ""
    var camSrcLabel = ""; var camSrcDirect = ""; var camSrcGo2rtc = ""; var camSrcNvr = ""; var camHostLabel = ""; var camStreamLabel = ""; var camChannelLabel = ""; var camSubLabel = ""; var camBuildBtn = ""; var camCurrentLabel = ""; var camNoneYet = ""; var camManualToggle = ""
    var d10b = "Pool 10"

    /**
     * The %d and %s placeholders are filled by String.format, so each Fmt value must keep the same
     * placeholders in the same order. rackVanFmt takes one integer, and rackFoulBtnFmt takes one
     * string.
     */
    var rackVanFmt = "Ván %d"; var rackTurnBtn = "🔄 Đổi lượt"; var rackFoulBtnFmt = "⛔ Lỗi (%s)"
    var rackRerackFmt = "🎱 XẾP BI XONG — VÀO VÁN %d"
    var rackChooseGroupBtn = "🎱 Chọn nhóm"
    var rackFoulWarnFmt = "⚠️ %s sẽ bị xử thua ván nếu phạm lỗi lần nữa"
    var rackEarlyMoneyTitleFmt = "🎱 Bi %d vào sớm"
    var rackEarly8Title = "⚫ Bi 8 rơi sớm"
    /**
     * This takes three arguments in order: the player who is not yet clear of their group, the
     * opponent, and the rack number. Passing a rack number where a %s expects a string makes the
     * format call throw.
     */
    var rackEarly8MsgFmt = "%s chưa sạch nhóm — bi 8 xuống lúc này là THUA ván theo luật. %s thắng ván %d?"
    var rackFoulOutTitle = "⛔ Chạm giới hạn lỗi"
    /**
     * This takes the player, that player's foul count, the opponent and the rack number, so the
     * order is string, int, string, int.
     */
    var rackFoulOutMsgFmt = "%s phạm lỗi thứ %d trong ván — xử THUA ván. %s thắng ván %d?"
    var rackChooseGroupTitleFmt = "🎱 %s chọn nhóm bi"
    var rackChooseGroupMsg = "Đối thủ tự nhận nhóm còn lại"
    var rackSolid = "Bi trơn (1-7)"

}
