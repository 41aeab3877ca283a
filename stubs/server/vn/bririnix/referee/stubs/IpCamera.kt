// Stand-in for an IP camera on the LAN (Hikvision or Dahua): RTSP OPTIONS on :554, the ONVIF
// WS-Discovery probe answer on UDP :3702, and the codec calls of CameraCodec (Hikvision ISAPI
// channel 102, Dahua configManager CGI) on HTTP :80 behind Basic auth. Listens on one loopback address.
package vn.bririnix.referee.stubs

import com.sun.net.httpserver.BasicAuthenticator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class IpCamera(val host: String, val brand: String, private val user: String, private val pass: String) {
    /** Codec the camera streams now ("H265" until a codec call switches it). */
    @Volatile var codec = "H265"
    /** Codec calls received, e.g. "ISAPI PUT H.264" or "CGI H.264". */
    val codecCalls = CopyOnWriteArrayList<String>()
    val rtspUrl get() = "rtsp://$user:$pass@$host:554/" + if (brand == "Dahua") "cam/realmonitor?channel=1&subtype=1" else "Streaming/Channels/102"

    private val addr = InetAddress.getByName(host)
    private val rtsp = ServerSocket(554, 50, addr)
    private val udp = DatagramSocket(InetSocketAddress(addr, 3702))
    private val http = HttpServer.create(InetSocketAddress(addr, 80), 0)

    fun start(): IpCamera {
        thread(isDaemon = true) { while (!rtsp.isClosed) runCatching { rtsp.accept() }.getOrNull()?.let { s -> thread(isDaemon = true) { rtspSession(s) } } }
        thread(isDaemon = true) { onvif() }
        http.createContext("/", ::handle).authenticator = object : BasicAuthenticator("camera") {
            override fun checkCredentials(u: String, p: String) = u == user && p == pass
        }
        http.start()
        return this
    }

    fun stop() { rtsp.close(); udp.close(); http.stop(0) }

    private fun rtspSession(s: java.net.Socket) = s.use {
        val inp = s.getInputStream().bufferedReader()
        while (true) {
            val first = inp.readLine() ?: break
            val head = generateSequence { inp.readLine()?.takeIf { l -> l.isNotEmpty() } }.toList()
            val cseq = head.firstOrNull { it.startsWith("CSeq", true) }?.substringAfter(':')?.trim() ?: "1"
            // Any request other than OPTIONS gets 401 whatever credentials it carries, so
            // DESCRIBE, SETUP and PLAY never succeed here, unlike a real camera, which answers an
            // authenticated DESCRIBE with a session description and then streams.
            val reply = if (first.startsWith("OPTIONS")) "RTSP/1.0 200 OK\r\nCSeq: $cseq\r\nPublic: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n"
                else "RTSP/1.0 401 Unauthorized\r\nCSeq: $cseq\r\nWWW-Authenticate: Basic realm=\"camera\"\r\n\r\n"
            s.getOutputStream().write(reply.toByteArray()); s.getOutputStream().flush()
        }
    }

    private fun onvif() {
        val buf = ByteArray(8192)
        while (!udp.isClosed) {
            val p = DatagramPacket(buf, buf.size)
            runCatching { udp.receive(p) }.getOrNull() ?: break
            val req = String(p.data, 0, p.length)
            if (!req.contains("Probe")) continue
            val id = Regex("<\\w*:?MessageID>([^<]*)<").find(req)?.groupValues?.get(1).orEmpty()
            val ans = """<?xml version="1.0" encoding="UTF-8"?><e:Envelope xmlns:e="http://www.w3.org/2003/05/soap-envelope" xmlns:w="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery"><e:Header><w:RelatesTo>$id</w:RelatesTo><w:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</w:Action></e:Header><e:Body><d:ProbeMatches><d:ProbeMatch><d:Types>dn:NetworkVideoTransmitter</d:Types><d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/name/$brand onvif://www.onvif.org/hardware/IPC</d:Scopes><d:XAddrs>http://$host/onvif/device_service</d:XAddrs></d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>""".toByteArray()
            runCatching { udp.send(DatagramPacket(ans, ans.size, p.socketAddress)) }
        }
    }

    private fun handle(x: HttpExchange) {
        val path = x.requestURI.path
        val (code, body) = when {
            brand == "Hikvision" && path == "/ISAPI/Streaming/channels/102" && x.requestMethod == "GET" ->
                200 to "<StreamingChannel><id>102</id><Video><videoCodecType>${if (codec == "H265") "H.265" else "H.264"}</videoCodecType></Video></StreamingChannel>"
            brand == "Hikvision" && path == "/ISAPI/Streaming/channels/102" && x.requestMethod == "PUT" -> {
                val c = Regex("<videoCodecType>([^<]*)<").find(x.requestBody.readBytes().decodeToString())?.groupValues?.get(1).orEmpty()
                codecCalls += "ISAPI PUT $c"; codec = c.replace(".", "")
                200 to "<ResponseStatus><statusCode>1</statusCode></ResponseStatus>"
            }
            brand == "Dahua" && path == "/cgi-bin/configManager.cgi" && x.requestURI.query.orEmpty().contains("action=setConfig") -> {
                // Only the value after the first Video.Compression= is read, and it replaces the
                // single codec whichever channel or stream the key names; a real Dahua camera
                // changes just the stream named in the key.
                val c = x.requestURI.query.substringAfter("Video.Compression=", "").substringBefore('&')
                codecCalls += "CGI $c"; codec = c.replace(".", "")
                200 to "OK"
            }
            else -> 404 to "not found"
        }
        val b = body.toByteArray()
        x.sendResponseHeaders(code, b.size.toLong()); x.responseBody.use { it.write(b) }
    }
}
