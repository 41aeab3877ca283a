package vn.bririnix.referee.data.local

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Hỗ trợ từ xa: máy có root không, và bản go2rtc chạy ngay trên máy (127.0.0.1:1984). */
object RemoteSupport {

    private const val LOCAL = "http://127.0.0.1:1984"

    /** go2rtc trên máy trả lời /api/streams. */
    fun localGo2rtcAlive(): Boolean = runCatching {
        // Connect and read timeouts of 1 s and 2 s keep the probe short. Any exception, including
        // connection refused, becomes false through getOrDefault.
        val c = URL("$LOCAL/api/streams").openConnection() as HttpURLConnection
        c.connectTimeout = 1000; c.readTimeout = 2000
        try { c.responseCode == 200 } finally { c.disconnect() }
    }.getOrDefault(false)

    /** Chạy go2rtc đóng kèm app (thư viện gốc libgo2rtc.so) rồi đợi tối đa ~5s cho nó lên. */
    fun startLocalGo2rtc(ctx: Context) {
        val bin = File(ctx.applicationInfo.nativeLibraryDir ?: return, "libgo2rtc.so")
        if (!bin.canExecute()) return
        runCatching {
            val p = ProcessBuilder(bin.path).directory(ctx.filesDir).redirectErrorStream(true).start()
            // Merged output is drained so the child does not block on a full pipe. The thread is a
            // daemon so it never keeps the process alive.
            Thread { runCatching { p.inputStream.use { s -> val b = ByteArray(4096); while (s.read(b) >= 0) {} } } }
                .apply { isDaemon = true }.start()
        }
        // Polls up to 10 times, 500 ms apart. It returns quietly whether or not go2rtc ever
        // answers.
        repeat(10) { if (localGo2rtcAlive()) return; Thread.sleep(500) }
    }

    /** Có lệnh su (máy đã root). */
    fun hasRoot(): Boolean =
        listOf("/system/xbin", "/system/bin", "/sbin", "/su/bin").any { File(it, "su").exists() }
}
