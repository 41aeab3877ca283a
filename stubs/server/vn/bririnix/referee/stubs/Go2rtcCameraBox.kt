// Stand-in for a go2rtc box on the LAN (port 1984): /api/streams listing, per-stream info with the
// producer's codec (asked live from the IpCamera stand-in it relays), register (PUT) and remove
// (DELETE), and its webrtc.html / stream.html viewer pages. Listens on one loopback address.
package vn.bririnix.referee.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class Go2rtcCameraBox(val host: String, private val cameras: List<IpCamera> = emptyList()) {
    /** Stream name → source URL. */
    val streams = ConcurrentHashMap<String, String>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName(host), 1984), 0)
    val base get() = "http://$host:1984"

    fun start(): Go2rtcCameraBox {
        http.createContext("/", ::handle); http.start(); return this
    }

    fun stop() = http.stop(0)

    private fun producer(src: String): JSONObject {
        val cam = cameras.firstOrNull { src.contains("@${it.host}:") || src.contains("//${it.host}:") }
        return JSONObject().put("url", src).put("medias", JSONArray().put("video, recvonly, ${cam?.codec ?: "H264"}"))
    }

    private fun handle(x: HttpExchange) {
        val q = x.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // The /webrtc.html and /stream.html answers below are a fixed page with an empty video
        // element and no player script, unlike go2rtc, whose pages connect to and play the named
        // stream.
        val (code, type, body) = when (x.requestURI.path) {
            "/api/streams" -> when (x.requestMethod) {
                "PUT" -> { streams[q["name"] ?: q["src"].orEmpty()] = q["src"].orEmpty(); Triple(200, "application/json", "{}") }
                "DELETE" -> { streams.remove(q["src"]); Triple(200, "application/json", "{}") }
                else -> q["src"]?.let { name ->
                    streams[name]?.let { Triple(200, "application/json", JSONObject().put("producers", JSONArray().put(producer(it))).put("consumers", JSONArray()).toString()) }
                        ?: Triple(404, "text/plain", "stream not found")
                } ?: Triple(200, "application/json", JSONObject().apply {
                    streams.forEach { (n, src) -> put(n, JSONObject().put("producers", JSONArray().put(JSONObject().put("url", src))).put("consumers", JSONArray())) }
                }.toString())
            }
            "/webrtc.html", "/stream.html" -> Triple(200, "text/html", "<html><body><video id=v autoplay muted></video><script>/* go2rtc ${q["src"]} */</script></body></html>")
            else -> Triple(404, "text/plain", "not found")
        }
        val b = body.toByteArray()
        x.responseHeaders.add("Content-Type", type)
        x.sendResponseHeaders(code, b.size.toLong()); x.responseBody.use { it.write(b) }
    }
}
