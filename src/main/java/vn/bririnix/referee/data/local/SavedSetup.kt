/*
 * Holds one immutable snapshot of values: match and tournament identity, camera connection and
 * delay, language and theme, club match options, web pad target, picture-in-picture and recording
 * choices, live-stream options, pad UI preferences and remote-game mappings. Every property has a
 * default, so SavedSetup() with no arguments yields a complete starting state.
 */
package vn.bririnix.referee.data.local

/**
 * Every property is a val, so a change is made with copy(name = value), which keeps all other
 * fields as they were. The generated equals and hashCode compare every property, and padHidden is
 * compared by set content. A new property needs a default, or calls that pass no arguments or only
 * some named ones stop compiling.
 */
data class SavedSetup(
    val matchId: String = "", val tournamentId: String = "", val pin: String = "",
    val cameraUrl: String = "rtsp://", val cameraAudioOn: Boolean = false,
    // Camera website-style (hãng/host/user/pass/kênh) + lần kết nối gần nhất
    val camMode: String = "direct", val camHost: String = "", val camUser: String = "admin",
    val camPass: String = "", val camStream: String = "", val camChannel: String = "1",
    val camSub: Boolean = false, val cameraSavedAt: Long = 0L,
    // Độ trễ camera (giây)
    val cameraDelaySec: Int = -1,
    val lang: String = "vi", val themeId: String = "classic-light", val tourName: String = "",
    val lastMode: String = "tour",
    // Club local
    val clubP1: String = "", val clubP2: String = "", val clubTarget: Int = 0, val clubTarget2: Int = 0, val clubWarmupMin: Int = 0, val clubXinGio: Int = 0, val clubDiscipline: String = "carom", val clubSc: Int = 40, val clubOnline: Boolean = false, val clubCode: String = "", val clubPin: String = "", val clubTournamentId: String = "",
    // Web pad
    val webPadUrl: String = "", val webPadMatchId: String = "", val webPadTitle: String = "", val tourSc: Int = 40,
    // PIP + record
    val pipCorner: Int = 3, val pipLayout: Int = 1, val pipSize: Float = 1.5f, val pipZoom: Float = 1f,
    // Tự quay — mặc định bật
    val recAuto: Boolean = true, val recBudgetMb: Int = 2000, val recLowQuality: Boolean = false,
    // Live stream public
    val liveClubKey: String = "", val liveBase: String = "", val liveClubAuto: Boolean = false,
    val liveClubUrl: String = "", val liveKieu: String = "", val liveChatLuong: String = "VUA",
    val liveViTri: String = "TREN_TRAI", val liveTieng: Boolean = true, val liveTuPhat: Boolean = false,
    // UI prefs
    val padHidden: Set<String> = emptySet(), val padToiGian: Boolean = true, val padPool9s: Boolean = true,
    val readScoreOn: Boolean = false,
    // Remote game
    val remoteMap: String = "",
    val remoteDevice: String = "",
    val remoteKieu: String = ""
)
