/*
 * Holds the watched match's fields as volatile singleton state readable across threads; the board
 * changes only through datBang, which bumps phienBan on real changes, so readers can compare
 * versions.
 */
package vn.bririnix.referee.data.local

import vn.bririnix.referee.data.live.BangDiemSong

/** Snapshot của ván đang theo dõi. */
object LiveSnapshot {
    @Volatile var active = false
    @Volatile var matchId = ""
    @Volatile var p1 = ""
    @Volatile var p2 = ""
    @Volatile var pts1 = 0
    @Volatile var pts2 = 0
    @Volatile var innings = 0
    @Volatile var status = ""
    @Volatile var bang: BangDiemSong? = null
    /** Tăng mỗi lần bảng thực sự đổi. */
    @Volatile var phienBan = 0L
    @Volatile var localMode = false

    @Synchronized
    fun datBang(b: BangDiemSong?) {
        // Compares with equals, so an equal board leaves phienBan unchanged.
        if (b != bang) { bang = b; phienBan++ }
    }

    fun clear() { active = false; matchId = ""; p1 = ""; p2 = ""; pts1 = 0; pts2 = 0; innings = 0; status = ""; datBang(null) }
}
