package vn.bririnix.referee.data.local

import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.URL
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Kiểm tra nhanh "nguồn stream máy ảnh còn sống không".
 *
 * [probe] kiểm tra một URL HTTP (go2rtc) hoặc RTSP. Nếu go2rtc đổi IP thì [healGo2rtcUrl] quét các subnet cục bộ
 * tìm IP đang mở cổng go2rtc (mặc định :1984), mỗi IP gọi /api/streams, và trả về URL đã sửa theo IP có stream khớp.
 */
object CameraHealth {

    /** Kết quả kiểm tra nguồn stream. */
    enum class Kind { OK, STREAM_MISSING, HOST_DOWN, CAM_DOWN }

    data class Result(val kind: Kind, val host: String = "", val stream: String = "")

    private const val CONNECT_MS = 1500
    private const val READ_MS = 2500

    /**
     * Trả [Result] hoặc null khi [rawUrl] không phải URL stream (để trống, hoặc chỉ là tiền tố "rtsp://" bỏ dở).
     * Lỗi mạng trong lúc kiểm tra được quy thành trạng thái Down, không ném ra ngoài.
     */
    fun probe(rawUrl: String): Result? {
        val u = rawUrl.trim()
        if (u.isBlank() || u == "rtsp://") return null
        return if (u.startsWith("http", ignoreCase = true)) probeHttp(u) else probeRtsp(u)
    }

    private fun probeHttp(u: String): Result {
        val url = runCatching { URL(u) }.getOrNull() ?: return Result(Kind.HOST_DOWN, u)
        val port = if (url.port > 0) url.port else 80
        val host = url.host ?: ""
        if (!tcpOk(host, port)) return Result(Kind.HOST_DOWN, "$host:$port")

        // The src value is matched as it appears in the URL, not percent-decoded, so an encoded
        // name must appear the same way in the body.
        val stream = Regex("[?&]src=([^&]+)").find(u)?.groupValues?.get(1)
        if (stream != null) {
            // go2rtc /api/streams: chỉ kiểm tra tên stream có xuất hiện trong body, không parse JSON.
            val body = httpGet("http://$host:$port/api/streams")
            // A null body (non-200 or error) leaves the result OK, because the TCP port already
            // answered; only a readable list lacking the name gives STREAM_MISSING.
            if (body != null && !body.contains("\"$stream\"")) {
                return Result(Kind.STREAM_MISSING, "$host:$port", stream)
            }
        }
        return Result(Kind.OK, "$host:$port", stream ?: "")
    }

    private fun probeRtsp(u: String): Result {
        // Gửi đúng một yêu cầu OPTIONS tới camera; trả lời có "RTSP/1.0" thì coi là sống.
        val m = Regex("^rtsps?://(?:[^@/]*@)?([^:/@?]+)(?::(\\d+))?", RegexOption.IGNORE_CASE).find(u)
            ?: return Result(Kind.CAM_DOWN, u)
        val host = m.groupValues[1]
        // 554 is the default RTSP port.
        val port = m.groupValues[2].toIntOrNull() ?: 554
        return runCatching {
            Socket().use { s ->
                s.connect(InetSocketAddress(host, port), CONNECT_MS)
                s.soTimeout = READ_MS
                val out = s.getOutputStream()
                val optionsReq = "OPTIONS rtsp://$host:$port/ RTSP/1.0\r\nCSeq: 1\r\n\r\n".toByteArray()
                out.write(optionsReq)
                val buf = ByteArray(256)
                val n = s.getInputStream().read(buf)
                // A single read may return only part of the reply; the status line comes first, so
                // 256 bytes is enough to see it.
                if (n > 0 && String(buf, 0, n, Charsets.UTF_8).contains("RTSP/1.0")) Result(Kind.OK, host)
                else Result(Kind.CAM_DOWN, host)
            }
        }.getOrElse { Result(Kind.CAM_DOWN, host) }
    }

    private fun tcpOk(host: String, port: Int): Boolean = runCatching {
        Socket().use { it.connect(InetSocketAddress(host, port), CONNECT_MS) }
        true
    }.getOrDefault(false)

    /**
     * Tiền tố subnet IPv4 site-local của chính máy này (ví dụ "192.168.1.") cho mọi giao diện đang lên,
     * không tính loopback. Thuộc tính hệ thống `referee.scan.subnet` (vd "127.9.9") thay cho dải của máy.
     */
    private fun localSubnets(): List<String> = System.getProperty("referee.scan.subnet")?.let { listOf("$it.") } ?: runCatching {
        java.util.Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback }
            .flatMap { java.util.Collections.list(it.inetAddresses) }
            .filterIsInstance<Inet4Address>()
            .filter { it.isSiteLocalAddress }
            .map { it.hostAddress.substringBeforeLast('.') + "." }
            .distinct()
            .take(2) // tối đa hai subnet
    }.getOrDefault(emptyList())

    /**
     * Tìm go2rtc ở IP khác trong LAN có stream trùng tên với tham số src trong [rawUrl]. Trả URL đã thay host,
     * hoặc null nếu không tìm được.
     */
    fun healGo2rtcUrl(rawUrl: String): String? {
        val u = rawUrl.trim()
        val url = runCatching { URL(u) }.getOrNull() ?: return null
        val stream = Regex("[?&]src=([^&]+)").find(u)?.groupValues?.get(1)
            ?: return null // không có tên stream để khớp.
        // Port 1984 is used when the URL has none, unlike probe, which falls back to 80.
        val port = if (url.port > 0) url.port else 1984
        val currentHost = url.host ?: return null
        // A loopback host means go2rtc runs on this device, so a LAN scan has nothing to heal.
        if (currentHost == "127.0.0.1" || currentHost.equals("localhost", ignoreCase = true)) return null

        val pool = Executors.newFixedThreadPool(64)
        try {
            val openPort = Collections.synchronizedList(mutableListOf<String>())
            val tasks = buildList {
                for (prefix in localSubnets()) {
                    // At most two subnets of 254 hosts give up to 508 connect tasks shared by 64
                    // threads.
                    for (i in 1..254) {
                        val ip = prefix + i
                        // The current host is skipped because it already failed to serve the
                        // stream.
                        if (ip == currentHost) continue
                        add(Callable {
                            val open = runCatching {
                                // The short 300 ms timeout keeps each batch of 64 quick, so the
                                // whole scan fits the 8 second limit.
                                Socket().use { it.connect(InetSocketAddress(ip, port), 300) }
                                true
                            }.getOrDefault(false)
                            if (open) openPort.add(ip)
                            null
                        })
                    }
                }
            }
            if (tasks.isEmpty()) return null
            // Scans stop after 8 seconds overall; unfinished tasks are cancelled and their IPs
            // simply never reach openPort.
            pool.invokeAll(tasks, 8, TimeUnit.SECONDS)

            // openPort is filled in whatever order connects finished, so when several hosts carry
            // the stream, the one returned is not fixed between runs.
            for (ip in openPort) {
                val body = httpGet("http://$ip:$port/api/streams") ?: continue
                if (body.contains("\"$stream\"")) {
                    // Only the first occurrence of the host text is replaced; the host comes
                    // before the query, so src is left alone.
                    return u.replaceFirst(currentHost, ip)
                }
            }
            return null
        } finally {
            // shutdownNow interrupts any scan tasks still running when a result is returned early.
            pool.shutdownNow()
        }
    }

    private fun httpGet(u: String): String? = runCatching {
        val c = URL(u).openConnection() as HttpURLConnection
        c.connectTimeout = CONNECT_MS
        c.readTimeout = READ_MS
        try {
            if (c.responseCode == 200) c.inputStream.bufferedReader().use { it.readText() } else null
        } finally {
            c.disconnect()
        }
    }.getOrNull()
}
