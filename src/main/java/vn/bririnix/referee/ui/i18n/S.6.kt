package vn.bririnix.referee.ui.i18n

/**
 * Every member is a var, so each string can be replaced at runtime; the values here are the
 * defaults used until something assigns over them.
 */
class S {
    var rackSolid = "Bi trơn (1-7)"
    var rackStripe = "Bi sọc (9-15)"
    var rackSolidShort = "Trơn 1-7"
    var rackStripeShort = "Sọc 9-15"
    /**
     * The single %s takes the foul figure, formatted by the caller.
     */
    var rackFoulStatFmt = "Lỗi: %s"
    var rackWinBtn = "🏆 Thắng ván"
    var rackConfirm = "Xác nhận"
    var rackLater = "Để sau (bàn còn mở)"
    var rackSlopBtn = "❔ Sai gọi"
    var rackSlopToast = "❔ Bi vào không như gọi — bi vẫn tính, đổi lượt (WPA 10-ball)"
    var adTapHint = "Chạm để tiếp tục"

    // ── Chọn số người chơi ──
    var tM5 = "5 người"
    var tM6 = "6 người"
    var name5 = "Người chơi 5"
    var name6 = "Người chơi 6"
    var camStatusChecking = "Đang kiểm tra camera…"
    var camStatusOk = "🟢 Camera sẵn sàng — nguồn phản hồi tốt"
    /**
     * The %s is filled with the name of the missing stream.
     */
    var camStatusStreamMissFmt = "🟠 Bộ phát đang chạy nhưng THIẾU luồng “%s” — kiểm tra tên stream trong go2rtc"
    /**
     * The %s is filled with the camera's address.
     */
    var camStatusCamDownFmt = "🔴 Không tới được camera %s — kiểm tra WiFi/IP và camera có điện"
    /** Placeholder khung camera khi bàn CHƯA có camera. */
    var noCamTitle = "Chưa có camera"
    var noCamHint = "Chạm để thiết lập"
    /**
     * The %s holds the load error text, on its own line between the two fixed lines.
     */
    var camWebErrFmt = "⚠ Không tải được camera\n%s\nĐang tự thử lại…"
    /**
     * The %d needs an integer number of seconds; passing a non-integer to String.format throws.
     */
    var camNoPictureFmt = "⚠ Camera chưa lên hình (%d giây)\nMáy đang tự thử lại — không cần bấm gì"
    /** Thông báo khi máy nhận camera của bàn từ CLB. */
    var camTableApplied = "📹 Đã nhận camera của bàn từ CLB"
    /** Tự dò lại khi địa chỉ bộ phát đổi/mất. */
    var camHealing = "🔎 Bộ phát đổi địa chỉ? Đang quét mạng tìm lại…"
    /** Đang tự đổi camera sang H.264. */
    var camFixingH264 = "🔧 Camera đang phát H.265 — đang tự đổi sang H.264 giúp…"
    /** Camera phát H.265 nên bảng điểm không hiện hình. */
    var camNeedH264Title = "⚠ Camera đang phát H.265 nên bảng điểm KHÔNG hiện hình"

    // ── Kết nối hỗ trợ từ xa ──
    var rsButton = "🔗 Kết nối hỗ trợ từ xa"
    var rsTitle = "Kết nối hỗ trợ từ xa"
    var rsCode = "Mã 6 số"
    var rsConnect = "KẾT NỐI"
    var rsWorking = "Đang tải và kết nối, vui lòng chờ…"
    /**
     * The %s is the support address shown to the user.
     */
    var rsDoneFmt = "✅ Đã kết nối. Địa chỉ hỗ trợ: %s\nBáo lại cho kỹ thuật ACME."

    // ── Mã PIN ──
    var rsPinSave = "LƯU MÃ"
}
