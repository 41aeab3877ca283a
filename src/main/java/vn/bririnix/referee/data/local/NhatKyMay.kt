package vn.bririnix.referee.data.local

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.os.Build
import android.os.SystemClock
import java.net.Inet4Address
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * NHAT KY MAY: ghi vao CameraPicture lan khoi dong app, ly do app bi tat truoc do,
 * crash chua bat va thay doi mang.
 */
object NhatKyMay {

    private const val SP = "gikidi_nhat_ky"
    /** Chi khoi dong 1 lan moi process. */
    @Volatile private var daChay = false

    // Ten ly do theo ApplicationExitInfo.REASON_*.
    private val tenLyDo = mapOf(

        1 to "TU THOAT", 2 to "BI GIET (tin hieu)", 3 to "HET BO NHO",
        4 to "CRASH (Java)", 5 to "CRASH (native)", 6 to "TREO (ANR)",
        7 to "LOI KHOI TAO", 8 to "DOI QUYEN", 9 to "DUNG QUA NHIEU TAI NGUYEN",
        10 to "NGUOI DUNG TAT", 11 to "NGUOI DUNG DUNG HAN", 12 to "PHU THUOC CHET",
        13 to "KHAC", 14 to "BI DONG BANG", 15 to "DOI TRANG THAI GOI",
        16 to "CAP NHAT APP",
    )

    fun khoiDong(ctx: Context) {
        if (daChay) return
        // Set before any work so a second call in the same process returns early, even if the
        // steps below throw.
        daChay = true
        val app = ctx.applicationContext
        // elapsedRealtime counts since device boot, including sleep, so this is device uptime in
        // whole minutes, not app uptime.
        val uptimeP = SystemClock.elapsedRealtime() / 60000
        val reason = prop("sys.boot.reason")

        CameraPicture.ghi("app khoi dong v0.5.47 (vc160) — may da bat $uptimeP phut, ly do khoi dong may: ${reason.ifBlank { "?" }}")

        // Gio may truoc 01/01/2025 (UTC) thi chac chan sai
        if (System.currentTimeMillis() < 1735689600000L)
            CameraPicture.ghi("GIO MAY SAI (${Date()}) — moc gio trong nhat ky KHONG dang tin, xem lai Ngay & gio")

        ghiLyDoBiTat(app)
        batLoiChuaBat()
        theoDoiMang(app)
    }

    /** Doc 1 thuoc tinh he thong qua `getprop`; loi thi tra "". */
    private fun prop(ten: String): String {
        return try {
            java.lang.ProcessBuilder("getprop", ten).redirectErrorStream(true).start().inputStream
                .bufferedReader().readText().trim()
        } catch (_: Throwable) { "" }
    }

    /** Ghi cac lan app bi tat (Android 11+) moi hon lan ghi truoc. */
    private fun ghiLyDoBiTat(app: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        try {
            val mgr = app.getSystemService(ActivityManager::class.java) ?: return
            val sp = app.getSharedPreferences(SP, Context.MODE_PRIVATE)
            val last = sp.getLong("exit_ts", 0L)
            // Returns at most 10 recent exits; anything older than those 10 is never logged even
            // if newer than exit_ts.
            val moi = mgr.getHistoricalProcessExitReasons(app.packageName, 0, 10)
                .filter { it.timestamp > last }.sortedBy { it.timestamp }
            val df = SimpleDateFormat("dd/MM HH:mm:ss", Locale.US)
            for (r in moi) {
                val khi = df.format(Date(r.timestamp))
                val ly = tenLyDo[r.reason] ?: "ly do ${r.reason}"
                // Description is cut to 120 chars and dropped when blank to keep one log line
                // short.
                val ghi = r.description?.takeIf { it.isNotBlank() }?.let { " — ${it.take(120)}" } ?: ""
                CameraPicture.ghi("APP DA BI TAT luc $khi: $ly$ghi")
            }
            // Nho moc exit MOI NHAT de lan sau khong ghi lai
            moi.maxOfOrNull { it.timestamp }?.let { sp.edit().putLong("exit_ts", it).apply() }
        } catch (_: Throwable) { }
    }

    /** Ghi exception chua bat tren moi luong, roi chuyen tiep cho handler cu. */
    private fun batLoiChuaBat() {
        // Captured before replacing so the previous handler still runs; without chaining the
        // default crash dialog and process kill would be skipped.
        val truoc = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thr, e ->
            try {
                // Only the top 4 frames as Class.method:line keep the crash line compact.
                val duoi = e.stackTrace.take(4).joinToString(" | ") { st ->
                    st.className.substringAfterLast('.') + "." + st.methodName + ":" + st.lineNumber
                }
                CameraPicture.ghi("APP LOI (crash) luong=${thr.name}: ${e.javaClass.simpleName}: ${e.message?.take(120)} @ $duoi")
            } catch (_: Throwable) {}
            // Runs even if logging failed, since the inner try swallows its own errors.
            truoc?.uncaughtException(thr, e) // de he thong xu tiep (hien dialog/dung app)
        }
    }

    /** Ghi khi mang mac dinh doi (ten giao dien + IPv4) hoac mat. */
    private fun theoDoiMang(app: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        try {
            val cm = app.getSystemService(ConnectivityManager::class.java) ?: return
            // Shared by both callbacks; empty means no network known yet, which selects the "co
            // mang" wording.
            var truoc = ""
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onLinkPropertiesChanged(network: Network, lp: LinkProperties) {
                    val ip = lp.linkAddresses.map { it.address }
                        .firstOrNull { it is Inet4Address }?.hostAddress ?: ""
                    val moi = "${lp.interfaceName ?: ""} $ip".trim()
                    // Link properties can fire repeatedly with no visible change; comparing
                    // interface plus IPv4 avoids duplicate lines.
                    if (moi != truoc) {
                        CameraPicture.ghi(if (truoc.isEmpty()) "MANG: co mang $moi" else "MANG: doi $truoc -> $moi")
                        truoc = moi
                    }
                }

                override fun onLost(network: Network) {
                    CameraPicture.ghi("MANG: MAT MANG ($truoc)")
                    // Reset so the next network is reported as newly gained rather than as a
                    // change.
                    truoc = ""
                }
            })
        } catch (_: Throwable) { }
    }

}
