package vn.bririnix.referee.data.local

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/**
 * Sổ hình camera — trả lời câu hỏi "camera có đang trả hình không?".
 *
 * Dựa vào thời điểm của khung cuối cùng nguồn báo về, không hỏi "kết nối còn không".
 * Mỗi lần mở khung xem có một mã riêng để khung CŨ không đóng nhầm khung MỚI.
 * Các sự kiện có hình / mất hình / mở / đóng khung được ghi ra nhật ký bền trên file.
 */
object CameraPicture {

    /** Quá 12 giây không có khung thì coi là mất hình. */
    const val NGUONG_MAT_HINH_GIAY = 12L

    private const val NHAT_KY_TOI_DA = 1L shl 20   // xoay tờ nhật ký khi quá 1 MB

    /** Số thứ tự lần mở khung. Dùng để khung CŨ không đè lên khung MỚI. */
    private val demKhung = AtomicLong(0)

    @Volatile private var khungHienTai: Long = 0

    /** Có khung ĐANG được xem không. */
    @Volatile var dangXem: Boolean = false
        private set

    /** Lúc nhận khung cuối. mocMoKhungMs = lúc mở khung — dùng khi chưa từng có hình. */
    @Volatile var khungCuoiMs: Long = 0;        private set
    @Volatile private var mocMoKhungMs: Long = 0
    @Volatile var soLanCoHinh: Long = 0;        private set
    @Volatile private var dangCoHinh: Boolean = false

    @Volatile var nguon: String = "";           private set
    @Volatile var rong: Int = 0;                private set
    @Volatile var cao: Int = 0;                 private set
    @Volatile var doSang: Int = -1;             private set
    @Volatile var doTuongPhan: Int = -1;        private set
    @Volatile var loi: String = "";             private set

    /**
     * Nhật ký bền trên file: ghi cả "có hình" lẫn "mất hình" kèm lý do. Giữ tối đa ba tờ
     * (camera-log.txt, camera-log.1.txt, camera-log.2.txt).
     */
    @Volatile private var fileNhatKy: File? = null
    @Volatile private var loiDaGhi: String = ""

    /** Gắn thư mục nhật ký (cần Context). Gọi nhiều lần không sao. */
    fun ganThuMuc(ctx: Context) {
        if (fileNhatKy == null) fileNhatKy = File(ctx.applicationContext.filesDir, "camera-log.txt")
    }

    /**
     * Đuôi nhật ký, gồm cả các tờ cũ: đọc .2 → .1 → tờ hiện tại, rồi giữ tối đa `toiDaKyTu` ký tự cuối.
     */
    fun docNhatKy(toiDaKyTu: Int = 64 * 1024): String {
        val file = fileNhatKy ?: return ""
        val ba = runCatching { File(file.parentFile, "camera-log.2.txt").readText() }.getOrDefault("")
        val hai = runCatching { File(file.parentFile, "camera-log.1.txt").readText() }.getOrDefault("")
        val mot = runCatching { file.readText() }.getOrDefault("")
        val tat = ba + hai + mot
        // Without rotated sheets this is just the current sheet; the limit counts characters, not
        // bytes.
        return if (tat.length > toiDaKyTu) tat.takeLast(toiDaKyTu) else tat
    }

    /** Ghi một dòng có dấu thời gian. */
    @Synchronized
    fun ghi(suKien: String) {
        val file = fileNhatKy ?: return
        runCatching {
            // Xoay tờ: xóa .2, .1 → .2, tờ hiện tại → .1
            if (file.length() > NHAT_KY_TOI_DA) {
                val mot = File(file.parentFile, "camera-log.1.txt")
                val hai = File(file.parentFile, "camera-log.2.txt")
                hai.delete()
                mot.renameTo(hai)
                file.renameTo(mot)
            }
            // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; Locale.US
            // keeps the digits stable.
            file.appendText("${SimpleDateFormat("dd/MM HH:mm:ss", Locale.US).format(Date())}  $suKien\n")
        }
    }

    /** Mở một khung xem mới. Trả về mã khung, dùng lại khi gọi dongKhung(). */
    fun batDauXem(nguon: String): Long {
        // The counter only grows, so a stale id held by an old view never matches khungHienTai
        // again and its dongKhung call is ignored.
        val khung = demKhung.incrementAndGet()
        khungHienTai = khung
        this.nguon = nguon; loi = ""; rong = 0; cao = 0; doSang = -1; doTuongPhan = -1
        // khungCuoiMs is cleared so giayKhongHinh measures from mocMoKhungMs until the first frame
        // of this view arrives.
        khungCuoiMs = 0; mocMoKhungMs = SystemClock.elapsedRealtime(); dangXem = true
        dangCoHinh = false
        // Clearing the last logged reason makes the first MAT HINH of a new view always reach the
        // log, even with the same reason as before.
        loiDaGhi = ""
        ghi("mo khung #$khung nguon=$nguon")
        return khung
    }

    /** Nguồn báo có một khung hình. */
    fun coHinh(nguon: String, rong: Int, cao: Int, doSang: Int = -1, doTuongPhan: Int = -1) {
        // A frame or loss report may arrive after dongKhung; the view is reopened instead of
        // dropped, so dangXem follows what the source is actually sending.
        moKhung()
        if (!dangCoHinh) {
            // Chỉ ghi ở cú chuyển mất hình → có hình
            ghi("CO HINH nguon=$nguon ${rong}x${cao} sau ${giayKhongHinh()}s khong hinh")
            dangCoHinh = true
            loiDaGhi = ""
        }
        this.nguon = nguon; this.rong = rong; this.cao = cao
        this.doSang = doSang; this.doTuongPhan = doTuongPhan
        this.loi = ""; khungCuoiMs = SystemClock.elapsedRealtime(); soLanCoHinh++
    }

    /** Camera không trả khung hợp lệ — kèm lý do. */
    fun mat(nguon: String, loi: String) {
        moKhung()
        // Ghi cú chuyển có hình → mất hình, hoặc khi lý do đổi
        if (dangCoHinh || loi != loiDaGhi) {
            ghi("MAT HINH nguon=$nguon ly do=$loi")
            loiDaGhi = loi
        }
        dangCoHinh = false
        this.nguon = nguon; this.loi = loi
    }

    /** Đóng khung có mã `soHieu`; bỏ qua nếu đó không còn là khung đang mở. */
    fun dongKhung(soHieu: Long) {
        // Zero is never issued by batDauXem, so it is treated as no view and produces no log line.
        if (soHieu != 0L && soHieu == khungHienTai) {
            ghi("dong khung #$soHieu")
            dangXem = false
            loi = ""
            mocMoKhungMs = 0
            khungCuoiMs = 0
            dangCoHinh = false
            return
        }
        if (soHieu != 0L) {
            ghi("bo qua dong khung #$soHieu (khung dang mo #$khungHienTai)")
        }
    }

    private fun moKhung() {
        // mocMoKhungMs is zero after dongKhung, so this also catches a view that is flagged open
        // but has no start time.
        if (!dangXem || mocMoKhungMs == 0L) {
            ghi("khung tu mo lai (bo hien thi van dang bao)")
            dangXem = true; mocMoKhungMs = SystemClock.elapsedRealtime()
        }
    }

    /** Số giây từ khung cuối (hoặc từ lúc mở khung nếu chưa có khung); -1 nếu chưa mở. */
    fun giayKhongHinh(): Long {
        val moc = if (khungCuoiMs > 0) khungCuoiMs else mocMoKhungMs
        // Zero on both clocks means no view has a start time, so -1 marks "not open" and keeps the
        // result apart from a real 0 seconds.
        if (moc == 0L) return -1
        return (SystemClock.elapsedRealtime() - moc) / 1000
    }

    /** Còn hình: khung cuối chưa quá ngưỡng. */
    fun coHinhNgay(): Boolean {
        val giay = giayKhongHinh()
        // The range excludes -1, so a closed view never counts as having a picture; exactly 12
        // seconds still counts.
        return giay in 0..NGUONG_MAT_HINH_GIAY
    }

    /** Đang xem mà chưa nhận được khung nào. */
    fun chuaTungCoHinh(): Boolean = dangXem && khungCuoiMs == 0L

    fun json(): JSONObject = JSONObject()
        .put("dang_xem", dangXem)
        .put("co_hinh", coHinhNgay())
        .put("chua_tung_co_hinh", chuaTungCoHinh())
        .put("giay_khong_hinh", giayKhongHinh())
        .put("so_lan_co_hinh", soLanCoHinh)
        .put("nguon", nguon)
        .put("rong", rong)
        .put("cao", cao)
        .put("do_sang", doSang)
        .put("do_tuong_phan", doTuongPhan)
        .put("loi", loi)
}
