/*
 * Remembers one camera's identity (brand, serial, MAC) with its last IP in private shared
 * preferences, reads that identity from a camera over HTTP, and finds the camera again on the old
 * address's /24 after its IP changes. timLai connects to port 554 on every other host in parallel,
 * then calls doc on each open host in turn and keeps the first whose identity matches the stored
 * one under trungVoi. doc holds this object's lock while the credentials sit in the process-wide
 * default Authenticator.
 */
package vn.bririnix.referee.data.local

import android.content.Context
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Socket
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** "Mặt" camera (hãng, seri, MAC) để nhận lại camera khi router cấp IP mới. */
object CameraDinhDanh {

    /**
     * A receiver with neither serial nor MAC matches anything. Otherwise the serial is compared
     * exactly and the MAC case-insensitively, so "AA:BB" matches "aa:bb".
     */
    data class Mat(val hang: String, val seri: String, val mac: String) {
        /** Cùng seri hoặc cùng MAC; mặt trống (không đọc được) không tính là khác. */
        fun trungVoi(o: Mat): Boolean = (seri.isBlank() && mac.isBlank()) ||
            (seri.isNotBlank() && seri == o.seri) || (mac.isNotBlank() && mac.equals(o.mac, true))
    }

    private fun sp(ctx: Context) = ctx.getSharedPreferences("camera_dinh_danh", Context.MODE_PRIVATE)

    /** (IP, mặt, lúc nhớ) của camera đã nhớ. */
    fun daNho(ctx: Context): Triple<String, Mat, Long>? {
        val p = sp(ctx)
        // With no stored IP nothing counts as remembered. Missing text fields read as "" and a
        // missing time reads as 0.
        val ip = p.getString("ip", null) ?: return null
        return Triple(ip, Mat(p.getString("hang", "")!!, p.getString("seri", "")!!, p.getString("mac", "")!!),
            p.getLong("luc", 0L))
    }

    fun ghiNho(ctx: Context, ip: String, mat: Mat) {
        sp(ctx).edit().putString("ip", ip).putString("hang", mat.hang).putString("seri", mat.seri)
            .putString("mac", mat.mac).putLong("luc", System.currentTimeMillis()).apply()
    }

    /**
     * Returns true only if a TCP connect finishes within timeout ms. Any exception, including a
     * timeout, gives false.
     */
    fun moCong(host: String, port: Int, timeout: Int): Boolean = runCatching {
        Socket().use { it.connect(InetSocketAddress(host, port), timeout) }; true
    }.getOrDefault(false)

    /** Đọc mặt qua Hikvision ISAPI deviceInfo, không được thì Dahua magicBox. */
    fun doc(host: String, user: String, pass: String): Mat = synchronized(this) {
        // The default Authenticator is shared by the whole process, so it is cleared in finally
        // and never left set after the call.
        Authenticator.setDefault(object : Authenticator() {
            override fun getPasswordAuthentication() = PasswordAuthentication(user, pass.toCharArray())
        })
        try {
            get("http://$host/ISAPI/System/deviceInfo")?.let { x ->
                fun tag(t: String) = Regex("<$t>([^<]*)</$t>").find(x)?.groupValues?.get(1).orEmpty()
                // This returns from doc whenever the deviceInfo request gives a body, even if the
                // tags are absent. The Dahua request runs only when that request gives null.
                return Mat("Hikvision", tag("serialNumber"), tag("macAddress"))
            }
            // With no "sn=" in the body, the serial is empty and the brand stays "".
            val sn = get("http://$host/cgi-bin/magicBox.cgi?action=getSerialNo")
                ?.substringAfter("sn=", "")?.trim().orEmpty()
            // This path reads no MAC, so a Dahua camera can only match by serial.
            Mat(if (sn.isBlank()) "" else "Dahua", sn, "")
        } finally { runCatching { Authenticator.setDefault(null) } }
    }

    /** Dò dải /24 của [oldHost] tìm camera mở cổng 554 có mặt khớp [mat]. */
    fun timLai(ctx: Context, mat: Mat, user: String, pass: String, oldHost: String): String? {
        val prefix = oldHost.substringBeforeLast('.')
        val pool = Executors.newFixedThreadPool(32)
        try {
            // Tasks still running after 10 s are cancelled, and their get throws, so runCatching
            // drops them. Closed ports give null and are dropped too. Hosts that remain stay in
            // ascending order.
            val mo = pool.invokeAll((1..254).map { i -> Callable { "$prefix.$i".takeIf { it != oldHost && moCong(it, 554, 300) } } },
                10, TimeUnit.SECONDS).mapNotNull { runCatching { it.get() }.getOrNull() }
            // Identities are read one host at a time on the calling thread. A host whose identity
            // reads blank is skipped even though trungVoi would accept it.
            return mo.firstOrNull { ip -> doc(ip, user, pass).let { m -> (m.seri.isNotBlank() || m.mac.isNotBlank()) && m.trungVoi(mat) } }
        } finally { pool.shutdownNow() }
    }

    private fun get(u: String): String? = NetRoute.httpGet(null, u, 2000, 3000)
}
