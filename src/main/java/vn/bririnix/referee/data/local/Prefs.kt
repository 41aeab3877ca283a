package vn.bririnix.referee.data.local

import android.content.Context
import android.content.SharedPreferences
import java.net.URLDecoder

object Prefs {
    /**
     * Uses the application context so the preferences are not tied to an Activity's lifetime.
     * Every writer below goes through this one file.
     */
    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences("referee_prefs", Context.MODE_PRIVATE)

    /** Đọc cấu hình đã lưu trên máy. Lỗi bất kỳ → trả cấu hình mặc định. */
    fun load(ctx: Context): SavedSetup = try {
        val p = sp(ctx)
        SavedSetup(
            matchId = p.getString("match_id", "") ?: "",
            tournamentId = p.getString("tournament_id", "") ?: "",
            pin = p.getString("pin", "") ?: "",
            cameraUrl = p.getString("camera_url", "rtsp://") ?: "rtsp://",
            cameraAudioOn = p.getBoolean("camera_audio", false),
            camMode = p.getString("cam_mode", "direct") ?: "direct",
            camHost = p.getString("cam_host", "") ?: "",
            camUser = p.getString("cam_user", "admin") ?: "admin",
            camPass = p.getString("cam_pass", "") ?: "",
            camStream = p.getString("cam_stream", "") ?: "",
            camChannel = p.getString("cam_channel", "1") ?: "1",
            camSub = p.getBoolean("cam_sub", false),
            cameraSavedAt = p.getLong("camera_saved_at", 0L),
            cameraDelaySec = p.getInt("camera_delay_sec", -1),
            lang = p.getString("lang", "vi") ?: "vi",
            themeId = p.getString("theme_id", "classic-light") ?: "classic-light",
            tourName = p.getString("tour_name", "") ?: "",
            lastMode = p.getString("last_mode", "tour") ?: "tour",
            clubP1 = p.getString("club_p1", "") ?: "",
            clubP2 = p.getString("club_p2", "") ?: "",
            clubTarget = p.getInt("club_target", 0),
            clubTarget2 = p.getInt("club_target2", 0),
            clubWarmupMin = p.getInt("club_warmup_min", 0),
            clubXinGio = p.getInt("club_xin_gio", 0),
            clubDiscipline = p.getString("club_discipline", "carom") ?: "carom",
            clubSc = p.getInt("club_sc", 40),
            clubOnline = p.getBoolean("club_online", false),
            clubCode = p.getString("club_code", "") ?: "",
            clubPin = p.getString("club_pin", "") ?: "",
            clubTournamentId = p.getString("club_tournament_id", "") ?: "",
            webPadUrl = p.getString("webpad_url", "") ?: "",
            webPadMatchId = p.getString("webpad_match_id", "") ?: "",
            webPadTitle = p.getString("webpad_title", "") ?: "",
            tourSc = p.getInt("tour_sc", 40),
            pipCorner = p.getInt("pip_corner", 3),
            pipLayout = p.getInt("pip_layout", 1),
            pipSize = p.getFloat("pip_size", 1.5f),
            pipZoom = p.getFloat("pip_zoom", 1.0f),
            recAuto = p.getBoolean("rec_auto", true),
            recBudgetMb = p.getInt("rec_budget_mb", 2000),
            recLowQuality = p.getBoolean("rec_low", false),
            liveClubKey = p.getString("live_club_key", "") ?: "",
            liveBase = p.getString("live_base", "") ?: "",
            liveClubAuto = p.getBoolean("live_club_auto", false),
            liveClubUrl = p.getString("live_club_url", "") ?: "",
            liveKieu = p.getString("live_kieu", "") ?: "",
            liveChatLuong = p.getString("live_chat_luong", "VUA") ?: "",
            liveViTri = p.getString("live_vi_tri", "TREN_TRAI") ?: "",
            liveTieng = p.getBoolean("live_tieng", true),
            liveTuPhat = p.getBoolean("live_tu_phat", false),
            padHidden = (p.getString("pad_hidden", "") ?: "")
                .split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet(),
            padToiGian = p.getBoolean("pad_toi_gian", true),
            padPool9s = p.getBoolean("pad_pool_9s", true),
            readScoreOn = p.getBoolean("read_score_on", false),
            remoteMap = p.getString("remote_map", "") ?: "",
            remoteDevice = p.getString("remote_device", "") ?: "",
            remoteKieu = p.getString("remote_kieu", "") ?: "",
        )
    } catch (e: Throwable) { SavedSetup() }

    /** Lưu riêng: bản đồ remote + thiết bị remote */
    fun saveRemote(ctx: Context, map: String, device: String) {
        sp(ctx).edit().putString("remote_map", map).putString("remote_device", device).apply()
    }

    /** Lưu riêng: ID các ô đang ẩn trên PAD */
    fun savePadHidden(ctx: Context, hidden: Set<String>) {
        // Joins with ',' to match the split in load. Duplicates cannot occur because the input is
        // a Set.
        sp(ctx).edit().putString("pad_hidden", hidden.joinToString(",")).apply()
    }

    /** Lưu riêng: chế độ tối giản PAD */
    fun savePadToiGian(ctx: Context, on: Boolean) {
        sp(ctx).edit().putBoolean("pad_toi_gian", on).apply()
    }

    /** Lưu riêng: bật/tắt tuỳ chọn 9 giây cho pool */
    fun savePadPool9s(ctx: Context, on: Boolean) {
        sp(ctx).edit().putBoolean("pad_pool_9s", on).apply()
    }

    /** Lưu riêng: cấu hình LIVE (club key / base url / tự phát / club url) */
    fun saveLive(ctx: Context, clubKey: String, base: String, clubAuto: Boolean, clubUrl: String) {
        sp(ctx).edit()
            .putString("live_club_key", clubKey)
            .putString("live_base", base)
            .putBoolean("live_club_auto", clubAuto)
            .putString("live_club_url", clubUrl)
            .apply()
    }

    /** Lưu riêng: bảng điểm LIVE (kiểu, chất lượng, vị trí, tiếng, tự phát) */
    fun saveLiveBangDiem(ctx: Context, kieu: String, chatLuong: String, viTri: String, tieng: Boolean, tuPhat: Boolean) {
        sp(ctx).edit()
            .putString("live_kieu", kieu).putString("live_chat_luong", chatLuong).putString("live_vi_tri", viTri)
            .putBoolean("live_tieng", tieng).putBoolean("live_tu_phat", tuPhat).apply()
    }

    /** Lưu riêng: bật/tắt tự phát LIVE */
    fun saveLiveAuto(ctx: Context, on: Boolean) {
        // Writes the same key as the clubAuto argument of saveLive.
        sp(ctx).edit().putBoolean("live_club_auto", on).apply()
    }

    /** Lưu riêng: độ trễ camera (giây) */
    fun saveCameraDelay(ctx: Context, sec: Int) {
        sp(ctx).edit().putInt("camera_delay_sec", sec).apply()
    }

    /** Lưu riêng: bật đọc điểm */
    fun saveReadScoreOn(ctx: Context, on: Boolean) {
        sp(ctx).edit().putBoolean("read_score_on", on).apply()
    }

    /** Lưu riêng: PIN (đã bỏ khoảng trắng hai đầu) */
    fun savePin(ctx: Context, pin: String) {
        // Trimmed before storing. saveSetup stores its pin argument untrimmed.
        sp(ctx).edit().putString("pin", pin.trim()).apply()
    }

    /** Lưu riêng URL camera + thời điểm lưu.
     *  Cũng tách URL → các trường nguồn camera để mở tab Camera lần sau tự điền sẵn. */
    fun saveCameraUrl(ctx: Context, url: String, savedAtMs: Long = System.currentTimeMillis()) {
        val e = sp(ctx).edit().putString("camera_url", url).putLong("camera_saved_at", savedAtMs)
        // The trimmed URL is parsed, but camera_url keeps the untrimmed string. The parsed fields
        // go into the same editor, so they are written in the same apply as the URL.
        syncCamSource(e, url.trim())
        e.apply()
    }

    /** Giải mã URL (%XX, dấu `+` thành dấu cách). Lỗi → trả nguyên. */
    private fun decodeCamPart(s: String): String =
        try { URLDecoder.decode(s, "UTF-8") } catch (e: Throwable) { s }

    /** Phân rã chuỗi camera đang lưu thành các trường nguồn để prefill tab Camera. Không nhận ra thì
     *  chỉ đánh dấu cam_host rỗng. */
    private fun syncCamSource(e: SharedPreferences.Editor, u: String) {
        // Matches go2rtc-style links on port 1984 and takes the host and the src query value as
        // the stream name. It is checked before rtsp, so an http(s) URL never falls through to the
        // rtsp branch.
        val go2rtc = Regex("""^https?://([^:/]+):1984/.*[?&]src=([^&]+)""", RegexOption.IGNORE_CASE).find(u)
        val rtsp = Regex("""^rtsp://(?:([^:@/]*)(?::([^@/]*))?@)?([^:/@?]+)""", RegexOption.IGNORE_CASE).find(u)
        when {
            go2rtc != null -> e.putString("cam_mode", "go2rtc")
                .putString("cam_host", go2rtc.groupValues[1]).putString("cam_stream", go2rtc.groupValues[2])
            rtsp != null -> {
                // A missing channel parameter counts as channel 1. Any other channel switches the
                // mode to "nvr", so "channel=2" stores mode "nvr" and channel "2".
                val ch = Regex("""channel=(\d+)""").find(u)?.groupValues?.get(1) ?: "1"
                e.putString("cam_mode", if (ch != "1") "nvr" else "direct")
                    .putString("cam_host", rtsp.groupValues[3])
                    .putString("cam_user", decodeCamPart(rtsp.groupValues[1]).ifBlank { "admin" })
                    .putString("cam_pass", decodeCamPart(rtsp.groupValues[2]))
                    .putString("cam_channel", ch)
                    .putBoolean("cam_sub", "subtype=1" in u)
            }
            else -> e.putString("cam_host", "")
        }
    }

    /** Lưu riêng bật/tắt âm thanh camera */
    fun saveCameraAudio(ctx: Context, on: Boolean) {
        sp(ctx).edit().putBoolean("camera_audio", on).apply()
    }

    /** Đăng ký lắng nghe thay đổi SharedPreferences */
    fun registerListener(ctx: Context, l: SharedPreferences.OnSharedPreferenceChangeListener) =
        sp(ctx).registerOnSharedPreferenceChangeListener(l)

    /** Huỷ lắng nghe thay đổi SharedPreferences */
    fun unregisterListener(ctx: Context, l: SharedPreferences.OnSharedPreferenceChangeListener) =
        sp(ctx).unregisterOnSharedPreferenceChangeListener(l)

    /** Lưu profile nguồn camera (để điền sẵn lần sau) + URL build ra + mốc thời gian */
    fun saveCamSource(ctx: Context, mode: String, host: String, user: String, pass: String, stream: String, channel: String, sub: Boolean, builtUrl: String) {
        // The caller's fields are stored as given and are not derived from builtUrl, so the two
        // stay consistent only if the caller builds builtUrl from them.
        sp(ctx).edit()
            .putString("cam_mode", mode).putString("cam_host", host).putString("cam_user", user)
            .putString("cam_pass", pass).putString("cam_stream", stream).putString("cam_channel", channel)
            .putBoolean("cam_sub", sub).putString("camera_url", builtUrl)
            .putLong("camera_saved_at", System.currentTimeMillis()).apply()
    }

    /** Lưu riêng ngôn ngữ UI */
    fun saveLang(ctx: Context, lang: String) {
        sp(ctx).edit().putString("lang", lang).apply()
    }

    /** Lưu riêng id theme đang dùng */
    fun saveThemeId(ctx: Context, id: String) {
        sp(ctx).edit().putString("theme_id", id).apply()
    }

    /** Lưu cấu hình trận CLB (người chơi, mục tiêu, sc, môn) và đánh dấu tab CLB là tab mặc định. */
    fun saveClub(ctx: Context, p1: String, p2: String, target: Int, sc: Int, target2: Int = 0, discipline: String = "carom", cameraUrl: String = "") {
        // Saving a club match also makes "club" the last mode, so the club tab becomes the default
        // on next load.
        val e = sp(ctx).edit().putString("last_mode", "club")
            .putString("club_p1", p1).putString("club_p2", p2).putInt("club_target", target).putInt("club_target2", target2)
            .putString("club_discipline", discipline)
            .putInt("club_sc", sc)
        // Chỉ ghi đè URL camera khi được truyền vào.
        if (cameraUrl.isNotBlank()) e.putString("camera_url", cameraUrl)
        e.apply()
    }

    /** Lưu thời gian khởi động (phút) của sân CLB */
    fun saveClubWarmup(ctx: Context, min: Int) { sp(ctx).edit().putInt("club_warmup_min", min).apply() }

    /** Lưu số lần xin giờ của sân CLB */
    fun saveClubXinGio(ctx: Context, n: Int) { sp(ctx).edit().putInt("club_xin_gio", n).apply() }

    /** Lưu kiểu remote đang chọn */
    fun saveRemoteKieu(ctx: Context, kieu: String) { sp(ctx).edit().putString("remote_kieu", kieu).apply() }

    /** Lưu webpad đang mở: URL trang + id trận + tựa trận */
    fun saveWebPad(ctx: Context, url: String, matchId: String, title: String) {
        sp(ctx).edit().putString("webpad_url", url).putString("webpad_match_id", matchId).putString("webpad_title", title).apply()
    }

    /** Xoá cả 3 khoá webpad trong một lần ghi */
    fun clearWebPad(ctx: Context) {
        // All three keys are removed in one apply, so load never sees only part of a webpad entry
        // from this call.
        sp(ctx).edit().remove("webpad_url").remove("webpad_match_id").remove("webpad_title").apply()
    }

    /** Lưu cấu hình trực tuyến sân CLB: bật/tắt, mã sân, mã PIN, ID giải */
    fun saveClubOnline(ctx: Context, online: Boolean, code: String, pin: String, tournamentId: String = "") {
        val e = sp(ctx).edit().putBoolean("club_online", online).putString("club_code", code).putString("club_pin", pin)
        // A blank tournamentId keeps the stored club_tournament_id, so it cannot be cleared
        // through this method.
        if (tournamentId.isNotBlank()) e.putString("club_tournament_id", tournamentId)
        e.apply()
    }

    /** Lưu riêng tab mặc định */
    fun saveMode(ctx: Context, mode: String) {
        sp(ctx).edit().putString("last_mode", mode).apply()
    }

    /** Trọng tài đã đặt sc của giải trong cài đặt bàn chấm chưa */
    fun hasTourSc(ctx: Context) = sp(ctx).contains("tour_sc")

    /** Lưu riêng giá trị sc (giây) của giải */
    fun saveTourSc(ctx: Context, sec: Int) {
        sp(ctx).edit().putInt("tour_sc", sec).apply()
    }

    /** Lưu riêng cấu hình quay video tự động (bật/tắt, dung lượng tối đa MB, chất lượng thấp) */
    fun saveRec(ctx: Context, auto: Boolean, budgetMb: Int, lowQuality: Boolean) {
        sp(ctx).edit()
            .putBoolean("rec_auto", auto)
            .putInt("rec_budget_mb", budgetMb)
            .putBoolean("rec_low", lowQuality)
            .apply()
    }

    /** Lưu cấu hình giải: trận, giải, PIN, URL camera, âm thanh camera, tên giải. */
    fun saveSetup(ctx: Context, matchId: String, tournamentId: String, pin: String, cameraUrl: String, cameraAudioOn: Boolean, tourName: String = "") {
        // The tourName default of "" overwrites any stored tour name when the argument is omitted.
        sp(ctx).edit()
            .putString("tour_name", tourName)
            .putString("match_id", matchId)
            .putString("tournament_id", tournamentId)
            .putString("pin", pin)
            .putString("camera_url", cameraUrl)
            .putBoolean("camera_audio", cameraAudioOn)
            .apply()
    }

    /** Lưu cấu hình khung hình PiP (góc / bố cục / cỡ / zoom) */
    fun savePip(ctx: Context, corner: Int, layout: Int, size: Float, zoom: Float) {
        sp(ctx).edit()
            .putInt("pip_corner", corner)
            .putInt("pip_layout", layout)
            .putFloat("pip_size", size)
            .putFloat("pip_zoom", zoom)
            .apply()
    }
}
