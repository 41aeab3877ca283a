/*
 * Renders a transparent full-frame overlay bitmap: a faint brand label in the corner opposite the
 * scoreboard, the scoreboard panel in the chosen corner when there are players, and an optional
 * centred banner. ve creates the bitmap and one Paint that veBang and cat reuse, so each drawing
 * step sets size and colour again before drawing. Most sizes scale with frame height; panel width
 * scales with frame width.
 */
package vn.bririnix.referee.data.live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Vẽ bảng điểm lên khung hình trong suốt: bảng ở góc theo [ViTriBang]; người đang đánh có nền
 * sáng và ô điểm vàng; seri là nhãn xanh.
 */
object VeBangDiemSong {
    private val NEN = Color.argb(215, 11, 18, 32)
    private val NEN_DANG = Color.argb(235, 30, 41, 59)
    private val VANG = Color.rgb(250, 204, 21)
    private val TRANG = Color.WHITE
    private val MO = Color.rgb(148, 163, 184)

    /**
     * Returns a new bitmap on each call. A null or empty board leaves only the label, and a null
     * matHinh skips the banner.
     */
    fun ve(bang: BangDiemSong?, w: Int, h: Int, viTri: ViTriBang, matHinh: String?): Bitmap {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.DEFAULT_BOLD }
        // The margin is 3% of height: for h = 720, le = 21.6 and the label text is 20.16.
        val le = h * 0.03f
        p.textSize = h * 0.028f

        // Nhãn thương hiệu ở góc đối diện bảng.
        p.color = Color.argb(170, 255, 255, 255)
        // A left-side panel puts the label on the right, and a top panel puts it at the bottom;
        // for example, TREN_TRAI gives bottom-right.
        val gocPhaiCho = viTri == ViTriBang.TREN_TRAI || viTri == ViTriBang.DUOI_TRAI
        val gocDuoiCho = viTri == ViTriBang.TREN_TRAI || viTri == ViTriBang.TREN_PHAI
        c.drawText("GIKIDI BIDA", if (gocPhaiCho) w - le - p.measureText("GIKIDI BIDA") else le,
            if (gocDuoiCho) h - le else p.textSize + le, p)

        if (bang != null && bang.nguoi.isNotEmpty()) {
            veBang(c, p, bang, w, h, gocPhaiCho, gocDuoiCho, le)
        }

        // Dòng chữ [matHinh] to ở giữa khung.
        if (matHinh != null) {
            p.textSize = h * 0.045f
            p.color = TRANG
            val tw = p.measureText(matHinh)
            val tx = (w - tw) / 2f
            val ty = h / 2f
            // The box reaches one text size above the baseline and 0.6 below it; the text itself
            // sits 0.15 lower.
            val khung = RectF(tx - le, ty - p.textSize, tx + tw + le, ty + p.textSize * 0.6f)
            p.color = Color.argb(200, 127, 29, 29)
            c.drawRoundRect(khung, le / 2, le / 2, p)
            p.color = TRANG
            c.drawText(matHinh, tx, ty + p.textSize * 0.15f, p)
        }
        return bmp
    }

    /** Vẽ bảng người chơi vào góc; cỡ hàng và bề rộng theo số người và tỉ lệ khung. */
    private fun veBang(c: Canvas, p: Paint, b: BangDiemSong, w: Int, h: Int, trai: Boolean,
                       tren: Boolean, le: Float) {
        val n = b.nguoi.size
        // Ít người (≤ 2) thì hàng cao hơn.
        val rowH = h * if (n <= 2) 0.075f else 0.06f
        // Frames narrower than 1.5:1, such as 4:3, get 42% of the width; 16:9 (1.78) gets 32%, so
        // 1280 gives 409.6.
        val panelW = w * if (w / h.toFloat() < 1.5f) 0.42f else 0.32f
        // The extra turn row appears only when demVan is false and inning > 0.
        val inningH = if (!b.demVan && b.inning > 0) rowH * 0.6f else 0f
        val panelH = rowH * n + inningH
        val ox = if (trai) le else w - le - panelW
        val oy = if (tren) le else h - le - panelH

        p.color = NEN
        c.drawRoundRect(RectF(ox, oy, ox + panelW, oy + panelH), rowH * 0.18f, rowH * 0.18f, p)

        // The score box is 1.6 rows wide and sits at the right edge; the other items are then laid
        // out leftward from it.
        val nut = rowH * 1.6f
        b.nguoi.forEachIndexed { i, s ->
            val y = oy + i * rowH
            if (s.dangDanh) {
                p.color = NEN_DANG
                c.drawRect(ox, y, ox + panelW, y + rowH, p)
                p.color = VANG
                // A thin yellow strip, 12% of the row height, marks the current player.
                c.drawRect(ox, y, ox + rowH * 0.12f, y + rowH, p)
            }
            // Ô điểm
            val nutX = ox + panelW - nut
            p.color = if (s.dangDanh) VANG else Color.argb(255, 51, 65, 85)
            c.drawRect(nutX, y + rowH * 0.08f, ox + panelW - rowH * 0.08f, y + rowH * 0.92f, p)
            p.textSize = rowH * 0.62f
            p.color = if (s.dangDanh) Color.BLACK else TRANG
            val ds = "${s.diem}"
            // The score is centred within the box minus its 0.08-row right inset.
            c.drawText(ds, nutX + (nut - rowH * 0.08f - p.measureText(ds)) / 2, y + rowH * 0.72f, p)
            // Mục tiêu
            var rx = nutX - rowH * 0.15f
            if (s.mucTieu > 0) {
                p.textSize = rowH * 0.32f
                p.color = MO
                val ms = "/${s.mucTieu}"
                rx -= p.measureText(ms)
                c.drawText(ms, rx, y + rowH * 0.66f, p)
                rx -= rowH * 0.15f
            }
            // Seri
            if (s.seri > 0) {
                p.textSize = rowH * 0.36f
                val ss = "+${s.seri}"
                val bw = p.measureText(ss) + rowH * 0.2f
                rx -= bw
                p.color = Color.rgb(22, 163, 74)
                c.drawRoundRect(RectF(rx, y + rowH * 0.22f, rx + bw, y + rowH * 0.78f), rowH * 0.1f, rowH * 0.1f, p)
                p.color = TRANG
                c.drawText(ss, rx + rowH * 0.1f, y + rowH * 0.64f, p)
                rx -= rowH * 0.12f
            }
            // Tên và HR
            val cot = ox + rowH * 0.3f
            p.textSize = rowH * 0.42f
            p.color = TRANG
            val tt = if (s.hr > 0) "  HR ${s.hr}" else ""
            // Room for the name reserves 75% of the HR text width, measured at name size.
            val tenMax = rx - cot - if (tt.isNotEmpty()) p.measureText(tt) * 0.75f else 0f
            c.drawText(cat(s.ten, p, tenMax), cot, y + rowH * 0.66f, p)
            if (tt.isNotEmpty()) {
                p.textSize = rowH * 0.3f
                p.color = MO
                // HR is drawn smaller, right-aligned at rx, near the bottom of the row.
                c.drawText(tt.trim(), rx - p.measureText(tt.trim()), y + rowH * 0.95f - rowH * 0.08f, p)
            }
        }
        // Số lượt: hàng riêng dưới bảng.
        if (inningH > 0f) {
            p.textSize = inningH * 0.62f
            p.color = MO
            // Baseline at 75% of the extra row, directly under the last player row.
            c.drawText(String.format(I18n.s.statTurnsFmt, b.inning),
                ox + rowH * 0.3f, oy + rowH * n + inningH * 0.75f, p)
        }
    }

    /**
     * Returns an empty string when there is no room and the full text when it fits. Otherwise it
     * trims characters until the text plus "…" fits, leaving just "…" if no character fits.
     */
    private fun cat(s: String, p: Paint, max: Float): String {
        if (max <= 0f) return ""
        if (p.measureText(s) <= max) return s
        var t = s
        while (t.isNotEmpty() && p.measureText("$t…") > max) t = t.dropLast(1)
        return "$t…"
    }
}
