// Stand-in for a go2rtc box's stream API (GET/PUT/POST/DELETE /api/streams), the calls LivePublisher
// makes to publish a camera to RTMP, used by tests on 127.0.0.1.
package vn.bririnix.referee.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * In-memory go2rtc: named streams with their source, and the RTMP destinations each one is pushed
 * to. A push sends at [bytesPerMs] from the moment it starts, as go2rtc's `bytes_send` grows while
 * ffmpeg feeds the destination.
 */
class Go2rtcLiveBox(cameras: Map<String, String>, private val bytesPerMs: Long = 500) {
    private class Push(val url: String, val since: Long = System.currentTimeMillis())
    private class Stream(var src: String, val pushes: MutableList<Push> = ArrayList())

    private val streams = LinkedHashMap<String, Stream>().apply { cameras.forEach { (n, src) -> put(n, Stream(src)) } }
    private var server: HttpServer? = null

    fun start(): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/api/streams") { ex -> try { answer(ex) } finally { ex.close() } }
        http.start()
        server = http
        return http.address.port
    }

    fun stop() { server?.stop(0); server = null }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Source of stream [name], or null when it does not exist. */
    fun source(name: String): String? = synchronized(streams) { streams[name]?.src }

    /** Destinations stream [name] is pushed to. */
    fun pushes(name: String): List<String> = synchronized(streams) { streams[name]?.pushes?.map { it.url }.orEmpty() }

    private fun answer(ex: HttpExchange) {
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val code = synchronized(streams) {
            when (ex.requestMethod) {
                "GET" -> return send(ex, 200, list().toString())
                "PUT" -> q["name"]?.let { n -> streams.getOrPut(n) { Stream("") }.src = q["src"].orEmpty(); 200 } ?: 400
                // Push src to dst (rtmp/rtmps only, as ffmpeg's FLV output).
                "POST" -> {
                    val s = streams[q["src"]]
                    val dst = q["dst"].orEmpty()
                    if (s == null) 404 else if (!dst.startsWith("rtmp")) 400 else { s.pushes.add(Push(dst)); 200 }
                }
                "DELETE" -> if (streams.remove(q["src"]) != null) 200 else 404
                else -> 405
            }
        }
        send(ex, code, "")
    }

    private fun list() = JSONObject().apply {
        val now = System.currentTimeMillis()
        streams.forEach { (name, s) ->
            val consumers = JSONArray()
            s.pushes.forEach {
                // bytes_send is elapsed time times bytesPerMs, not bytes actually sent. A push
                // 2000 ms old reports 1,000,000 at the default 500, while real go2rtc counts the
                // bytes it sent.
                consumers.put(JSONObject().put("format_name", "rtmp").put("url", it.url).put("bytes_send", (now - it.since) * bytesPerMs))
            }
            put(name, JSONObject().put("producers", JSONArray().put(JSONObject().put("url", s.src))).put("consumers", consumers))
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String) {
        val b = body.toByteArray()
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        if (b.isNotEmpty()) ex.responseBody.use { it.write(b) }
    }
}
