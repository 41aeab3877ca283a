package vn.bririnix.referee.data.local

import android.content.Context
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Chia sẻ clip qua LAN: mỗi file được gắn một mã tạm, phát ở
 * http://<ip điện thoại>:7355/clip/<mã>.mp4 cho tới khi hết hạn.
 */
object ClipShare {

    const val TTL_MIN = 30   // URL hết hạn sau 30 phút
    /** Cổng máy chủ clip; thuộc tính hệ thống referee.clip.port đổi được (thử nghiệm). */
    val PORT = System.getProperty("referee.clip.port")?.toIntOrNull() ?: 7355

    /** Mã → file, thời điểm hết hạn (ms) và clip gốc (để đếm lượt tải). */
    private data class Entry(val file: File, val expiresAt: Long, val clipId: String?)
    private val map = ConcurrentHashMap<String, Entry>()

    /** Tiến trình gửi một file: số byte đã gửi trên tổng. */
    class Progress(val total: Long) {
        @Volatile var sent: Long = 0
        @Volatile var done: Boolean = false
        val percent: Int
            get() = if (total > 0) ((sent * 100) / total).toInt().coerceIn(0, 100) else 0
    }

    private val progress = ConcurrentHashMap<String, Progress>()

    /** Bắt đầu theo dõi tiến trình cho mã sắp gửi `total` byte. */
    fun beginServe(token: String, total: Long): Progress {
        val p = Progress(total)
        progress[token] = p
        return p
    }

    fun progressOf(token: String): Progress? = progress[token]

    /** Mã mới cho `file`. Dọn các mã hết hạn trước. Truyền `ctx` thì đếm được lượt tải của `clipId`. */
    fun register(file: File, ctx: Context? = null, clipId: String? = null): String {
        val now = System.currentTimeMillis()
        // Expired entries are only purged here and in resolve, so an idle map keeps them until the
        // next register.
        map.entries.removeAll { it.value.expiresAt < now }
        if (ctx != null) appCtx = ctx.applicationContext
        // Dashes are stripped so the 32 hex characters sit cleanly in the /clip/<token>.mp4 path.
        val token = UUID.randomUUID().toString().replace("-", "")
        map[token] = Entry(file, now + TTL_MIN * 60_000L, clipId)
        moMayChu()
        return token
    }

    @Volatile private var appCtx: Context? = null

    /** Đã gửi xong file của mã: đánh dấu tiến trình xong và đếm một lượt tải cho clip. */
    fun onServed(token: String) {
        // Progress is marked done even for a token no longer in the map; the download count needs
        // a live entry, a clipId and a stored Context.
        progress[token]?.apply { sent = total; done = true }
        val e = map[token] ?: return
        val clipId = e.clipId ?: return
        val ctx = appCtx ?: return
        runCatching { ClipStore.countDownload(ctx, clipId) }
    }

    /** Gia hạn mã thêm 30 phút kể từ bây giờ. */
    fun giaHan(token: String) {
        val hetHanMoi = System.currentTimeMillis() + TTL_MIN * 60_000L
        val e = map[token] ?: return
        // Extension never shortens an expiry; replace only succeeds if the entry is unchanged
        // since it was read.
        if (e.expiresAt < hetHanMoi) map.replace(token, e, e.copy(expiresAt = hetHanMoi))   // CAS — không đè bản gia hạn khác
    }

    /** File của mã, hoặc null nếu mã không có, đã hết hạn hoặc file đã mất. */
    fun resolve(token: String): File? {
        val e = map[token] ?: return null
        // Expiry is inclusive of the exact millisecond; a deleted file also removes the token so
        // later requests fail fast.
        if (System.currentTimeMillis() > e.expiresAt || !e.file.exists()) {
            map.remove(token); return null
        }
        return e.file
    }

    /** IPv4 nội bộ của máy (bắt đầu bằng 192.168. / 10. / 172.), hoặc null; `referee.lan.ip` (thử nghiệm) đặt sẵn địa chỉ. */
    fun localIp(): String? = System.getProperty("referee.lan.ip") ?: runCatching {
        val ifaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback }
        val addrs = ifaces.flatMap { Collections.list(it.inetAddresses) }
        addrs
            .filterIsInstance<Inet4Address>()
            .mapNotNull { it.hostAddress }
            .firstOrNull { it.startsWith("192.168.") || it.startsWith("10.") || it.startsWith("172.") }
    }.getOrNull()

    /** URL clip trong LAN, hoặc null nếu không có IP nội bộ. */
    fun urlFor(token: String): String? =
        localIp()?.let { "http://$it:$PORT/clip/$token.mp4" }

    data class Link(val token: String, val url: String)

    /** Đăng ký file và trả mã + URL; null nếu không có IP nội bộ. */
    fun linkFor(file: File, ctx: Context? = null, clipId: String? = null): Link? {
        val token = register(file, ctx, clipId)
        /**
         * The token stays registered even when no URL can be built; it expires after 30 minutes
         * like any other.
         */
        val url = urlFor(token) ?: return null
        return Link(token, url).also { _last.value = it }
    }

    private val _last = MutableStateFlow<Link?>(null)
    /** Liên kết clip tạo gần nhất. */
    val last: StateFlow<Link?> = _last.asStateFlow()

    /** 30 giây cuối tính tới giây [sec] của buổi quay [sid] → liên kết; không có bản ghi → null. */
    suspend fun shareRecent(ctx: Context, sid: String, sec: Int): Link? = withContext(Dispatchers.IO) {
        val s = RecStore.load(ctx, sid) ?: return@withContext null
        val to = s.startedMs + sec * 1000L
        ClipExporter.export(ctx, s, (to - 30_000L).coerceAtLeast(s.firstMs), to, "quick_${sid.take(6)}")?.let { linkFor(it, ctx) }
    }

    /** Highlight của buổi quay [sid] → liên kết. */
    suspend fun shareSession(ctx: Context, sid: String): Link? = withContext(Dispatchers.IO) {
        ClipExporter.exportHighlight(ctx, sid)?.let { linkFor(it, ctx) }
    }

    @Volatile private var server: ServerSocket? = null

    /** Máy chủ clip (mở một lần): GET /clip/<mã>.mp4 gửi file của mã còn hạn, kèm tiến trình; mã lạ/hết hạn → 404. */
    @Synchronized private fun moMayChu() {
        if (server != null) return
        val ss = runCatching { ServerSocket(PORT) }.getOrNull() ?: return
        server = ss
        thread(isDaemon = true, name = "clip-share") {
            while (true) { val c = runCatching { ss.accept() }.getOrNull() ?: break; thread(isDaemon = true) { runCatching { c.use { gui(it) } } } }
        }
    }

    private fun gui(c: Socket) {
        val r = c.getInputStream().bufferedReader()
        val token = Regex("^GET /clip/([0-9a-f]+)\\.mp4").find(r.readLine() ?: "")?.groupValues?.get(1)
        while (!r.readLine().isNullOrEmpty()) {}
        val f = token?.let { resolve(it) }
        val o = c.getOutputStream()
        if (token == null || f == null) return o.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        giaHan(token)
        val p = beginServe(token, f.length())
        o.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: ${f.length()}\r\n" +
            "Content-Disposition: attachment; filename=\"${f.name}\"\r\nConnection: close\r\n\r\n").toByteArray())
        f.inputStream().use { i -> val b = ByteArray(64 * 1024); while (true) { val n = i.read(b); if (n < 0) break; o.write(b, 0, n); p.sent += n } }
        o.flush(); onServed(token)
    }
}
