package vn.bririnix.referee.data.live

import vn.bririnix.referee.data.model.LiveResponse

/**
 * Dựng bảng điểm sống ([BangDiemSong]) ngay trên app: từ trận 1-1, từ nhiều người, hoặc từ
 * trạng thái live.
 *
 * **Quy ước hiển thị:**
 *  - Đếm ván ([laDemVan]: `isRack`, hoặc bộ môn bắt đầu bằng `pool`/`snooker`) → ẩn HR,
 *    seri và số inning.
 *  - Khi đã kết thúc thì không đánh dấu “đang đánh” và không hiện seri.
 *  - Tên trống → “VĐV N” theo số thứ tự.
 */
object DungBangDiem {

    /**
     * Prefix match, so any discipline starting with "pool" or "snooker" counts as rack-based.
     */
    fun laDemVan(theLoai: String, isRack: Boolean): Boolean =
        isRack || theLoai.startsWith("pool") || theLoai.startsWith("snooker")

    /**
     * A name that is null or only spaces becomes "VĐV" plus the slot number.
     */
    private fun tenHoac(ten: String?, slot: Int) = ten?.trim().orEmpty().ifBlank { "VĐV $slot" }

    fun motVsMot(
        ten1: String, ten2: String, diem1: Int, diem2: Int,
        dangDanh: Int, hr1: Int = 0, hr2: Int = 0, seri: Int = 0, inning: Int = 0,
        mucTieu1: Int = 0, mucTieu2: Int = 0,
        theLoai: String = "", isRack: Boolean = false,
        tieuDe: String = "", ketThuc: Boolean = false,
    ): BangDiemSong {
        // Slots here are 1-based: dangDanh 1 or 2 marks the player at the table.
        val dem = laDemVan(theLoai, isRack)
        // Kết quả (ketThuc): khỏi đánh dấu “đang đánh”; khi đếm ván thì ẩn HR và seri.
        fun nguoiMv(ten: String, diem: Int, slot: Int, hr: Int, mt: Int) = NguoiSong(
            ten = tenHoac(ten, slot), diem = diem,
            dangDanh = !ketThuc && dangDanh == slot,
            hr = if (dem) 0 else hr.coerceAtLeast(0),
            seri = if (dem || ketThuc || dangDanh != slot) 0 else seri.coerceAtLeast(0),
            mucTieu = mt.coerceAtLeast(0),
        )
        return BangDiemSong(
            nguoi = listOf(
                nguoiMv(ten1, diem1, 1, hr1, mucTieu1),
                nguoiMv(ten2, diem2, 2, hr2, mucTieu2),
            ),
            inning = if (dem) 0 else inning.coerceAtLeast(0),
            theLoai = theLoai, demVan = dem,
            tieuDe = tieuDe.trim(), ketThuc = ketThuc,
        )
    }

    fun nhieuNguoi(
        ten: List<String>, diem: List<Int>, mucTieu: List<Int>,
        dangDanh: Int, seri: Int, inning: Int, theLoai: String, isRack: Boolean,
    ): BangDiemSong {
        // Here dangDanh is a 0-based list index, unlike the slots in motVsMot. Missing scores and
        // targets become 0.
        val dem = laDemVan(theLoai, isRack)
        return BangDiemSong(
            nguoi = ten.indices.map { i -> NguoiSong(
                ten = tenHoac(ten[i], i + 1),
                diem = diem.getOrElse(i) { 0 },
                dangDanh = i == dangDanh,
                hr = 0,
                seri = if (dem || i != dangDanh) 0 else seri.coerceAtLeast(0),
                mucTieu = mucTieu.getOrElse(i) { 0 }.coerceAtLeast(0),
            ) },
            inning = if (dem) 0 else inning, theLoai = theLoai, demVan = dem,
        )
    }

    /** Dựng từ trạng thái live. null = chưa có người tham gia. */
    fun tuLive(r: LiveResponse): BangDiemSong? {
        if (r.participants.isEmpty()) return null
        // If there is no active_slot, slot 1 is treated as shooting.
        val hotSlot = (r.match.liveState["active_slot"] as? Number)?.toInt() ?: 1
        val theLoai = (r.match.metadata["discipline"] as? String)
            ?: r.tournament?.sportSlug.orEmpty()
        val dem = laDemVan(theLoai, false)
        // Any status other than "completed" is treated as still live.
        val xong = r.match.status == "completed"
        val mucTieu = (r.scoringConfig["target_points"] as? Number)?.toInt() ?: 0
        // Ordered by slot so that the display order does not depend on the server's list order.
        val nguoi = r.participants.sortedBy { it.slot }.map { p ->
            NguoiSong(
                ten = tenHoac(p.athleteName, p.slot), diem = p.points(),
                dangDanh = !xong && p.slot == hotSlot,
                hr = if (dem) 0 else p.highRun().coerceAtLeast(p.run()),
                seri = if (dem || xong || p.slot != hotSlot) 0 else p.run(),
                mucTieu = mucTieu,
            )
        }
        // Uses the highest inning count among the participants. Participants are non-empty here.
        val innings = if (dem) 0 else r.participants.maxOf { it.innings() }
        return BangDiemSong(nguoi, innings, theLoai, dem, r.tournament?.name.orEmpty(), xong)
    }
}
