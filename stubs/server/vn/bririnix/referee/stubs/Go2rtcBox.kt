// Stands in for a go2rtc box (its /api/streams and /api/stream.mp4 answers), for tests and the start command.
package vn.bririnix.referee.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * go2rtc's HTTP API on 127.0.0.1: `GET /api/streams` lists the streams, `PUT /api/streams?name=&src=`
 * adds one, `GET /api/stream.mp4?src=NAME` sends the stream as fragmented MP4 in real time the way
 * go2rtc does (ftyp+moov, then one moof+mdat per frame), and ends at the end of the file.
 * The frames are those of [mp4], made once with Debian's ffmpeg:
 *   ffmpeg -f lavfi -i testsrc=size=320x240:rate=15 -t 6 -c:v libx264 -g 15 -bf 0 -pix_fmt yuv420p
 *     -movflags frag_every_frame+empty_moov+default_base_moof -f mp4 go2rtc-table.mp4
 * go2rtc puts each frame's sample flags in tfhd (default_sample_flags), ffmpeg puts a keyframe's in
 * trun (first_sample_flags), so they are copied over when the file is read.
 */
class Go2rtcBox(mp4: File = File("stubs/server/go2rtc-table.mp4"), vararg names: String = arrayOf("table1")) {
    private val streams = ConcurrentHashMap<String, String>()
    private val head: ByteArray
    private val frames = ArrayList<Pair<Long, ByteArray>>()   // ms from start → moof+mdat
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    init {
        names.forEach { streams[it] = "ffmpeg:testsrc" }
        val b = mp4.readBytes()
        val i = indexOf(b, "mdhd", 0)
        val scale = ByteBuffer.wrap(b, i + 4 + if (b[i + 4].toInt() == 1) 20 else 12, 4).int.toLong()
        var p = 0; var h = 0
        while (p + 8 <= b.size) {
            val n = ByteBuffer.wrap(b, p, 4).int; val t = String(b, p + 4, 4, Charsets.US_ASCII)
            if (t == "moof") {
                val tfhd = indexOf(b, "tfhd", p); val trun = indexOf(b, "trun", p)
                if (b[trun + 7].toInt() and 0x4 != 0) System.arraycopy(b, trun + 16, b, tfhd + 20, 4)
                val tfdt = indexOf(b, "tfdt", p)
                frames.add(ByteBuffer.wrap(b, tfdt + 8, 8).long * 1000 / scale to b.copyOfRange(p, p + n))
            } else if (t == "mdat") frames[frames.size - 1] = frames.last().let { it.first to it.second + b.copyOfRange(p, p + n) }
            else if (frames.isEmpty()) h = p + n
            p += n
        }
        head = b.copyOfRange(0, h)
    }

    private fun indexOf(b: ByteArray, s: String, from: Int): Int {
        val k = s.toByteArray(Charsets.US_ASCII)
        return (from..b.size - 4).first { i -> k.indices.all { b[i + it] == k[it] } }
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    fun start(port: Int = 0): Int {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.createContext("/api/") { ex -> runCatching { serve(ex) }; ex.close() }
        pool = Executors.newCachedThreadPool { r -> Thread(r, "go2rtc-box").apply { isDaemon = true } }
        http.executor = pool
        http.start()
        server = http
        return http.address.port
    }

    fun stop() { server?.stop(0); pool?.shutdownNow(); server = null }

    /** "http://127.0.0.1:<port>", as go2rtc's base URL (no trailing slash). */
    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    private fun serve(ex: HttpExchange) {
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        when ("${ex.requestMethod} ${ex.requestURI.path}") {
            "GET /api/streams" -> {
                val o = JSONObject()
                streams.forEach { (n, src) -> o.put(n, JSONObject().put("producers", JSONArray().put(JSONObject().put("url", src))).put("consumers", JSONArray())) }
                send(ex, 200, o.toString())
            }
            "PUT /api/streams" -> {
                val name = q["name"] ?: q["src"] ?: return send(ex, 400, "name?")
                streams[name] = q["src"] ?: name; send(ex, 200, "")
            }
            "GET /api/stream.mp4" -> {
                if (streams[q["src"] ?: ""] == null) return send(ex, 404, "stream not found")
                ex.responseHeaders.add("Content-Type", "video/mp4")
                ex.sendResponseHeaders(200, 0)
                val t0 = System.currentTimeMillis()
                ex.responseBody.use { o ->
                    o.write(head); o.flush()
                    for ((ms, f) in frames) {
                        val wait = t0 + ms - System.currentTimeMillis(); if (wait > 0) Thread.sleep(wait)
                        o.write(f); o.flush()
                    }
                }
            }
            else -> send(ex, 404, "")
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: String) {
        val b = body.toByteArray()
        ex.sendResponseHeaders(code, if (b.isEmpty()) -1 else b.size.toLong())
        if (b.isNotEmpty()) ex.responseBody.use { it.write(b) }
    }
}
