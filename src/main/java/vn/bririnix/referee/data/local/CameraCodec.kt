/*
 * Uses a go2rtc server on loopback port 1984 to register camera RTSP sources, check that they
 * really deliver data, read a stream's codec and switch a camera's encoder to H.264. Streams are
 * added with PUT and removed with DELETE on the streams API, and a stream is probed by reading its
 * MP4 endpoint. forceH264 first lets go2rtc fetch a camera CGI URL as a throwaway source and
 * rechecks the codec. Failing that, it contacts the camera itself with HTTP authentication. All
 * network work runs on Dispatchers.IO, and errors come back as null or false rather than as
 * exceptions.
 */
package vn.bririnix.referee.data.local

import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.PasswordAuthentication
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object CameraCodec {

    /**
     * Base URL for the loopback calls; streamCodec builds its own host from its argument.
     */
    private const val GO2RTC = "http://127.0.0.1:1984"

    // Registers the stream in go2rtc and returns a player URL only if it actually delivers data.
    suspend fun khaiLuong(ten: String, rtspUrl: String): String? = withContext(Dispatchers.IO) {
        val src = URLEncoder.encode(rtspUrl, "UTF-8")
        try {
            // Only the source is URL-encoded; ten goes in as given, so it must already be safe
            // inside a query string.
            val putUrl = "$GO2RTC/api/streams?name=$ten&src=$src"
            val put = openHttp(putUrl, "PUT", 6000)
            val ok = put.responseCode in 200..299
            put.disconnect()
            if (!ok) return@withContext null

            // Bytes read so far are kept even if the read fails part way
            var n = 0
            // The block's value is whatever n counted, so bytes read before an exception still
            // count toward the threshold.
            val bytes = try {
                val req = openHttp("$GO2RTC/api/stream.mp4?src=$ten", "GET", 15000)
                if (req.responseCode == 200) {
                    req.inputStream.use { st ->
                        val buf = ByteArray(16 * 1024)
                        val deadline = System.currentTimeMillis() + 12_000L
                        // The loop stops at 8192 bytes or after 12 seconds, but it checks only
                        // between reads: one full 16 KiB read makes n 16384 at once.
                        while (n < 8192 && System.currentTimeMillis() < deadline) {
                            val r = st.read(buf)
                            // A result of -1 means end of stream, and 0 is treated the same way.
                            if (r <= 0) break
                            n += r
                        }
                    }
                }
                req.disconnect()
                n
            } catch (e: Throwable) {
                n
            }

            // For example, two reads of 4096 bytes reach 8192 and pass, while a stream that ends
            // at 8191 bytes is deleted.
            if (bytes >= 8_192) {
                "$GO2RTC/stream.html?src=$ten&mode=mse"
            } else {
                // Stream gave no usable data, drop it again
                try {
                    // Reading responseCode is what sends the DELETE; the status is ignored because
                    // null is returned either way.
                    openHttp("$GO2RTC/api/streams?src=$ten", "DELETE", 3000).responseCode
                } catch (e: Throwable) {
                }
                null
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Reads the stream info as text and matches it without regard to case. H265 or hevc is checked
     * first, so text naming both codecs reports H265. No match, or any error, gives null.
     */
    suspend fun streamCodec(go2rtcIp: String, name: String): String? = withContext(Dispatchers.IO) {
        try {
            val url = "http://$go2rtcIp:1984/api/streams?src=$name"
            val txt = URL(url).openConnection().run {
                connectTimeout = 3000
                readTimeout = 5000
                getInputStream().bufferedReader().readText()
            }
            when {
                txt.contains("H265", true) || txt.contains("hevc", true) -> "H265"
                txt.contains("H264", true) -> "H264"
                else -> null
            }
        } catch (e: Throwable) {
            null
        }
    }

    // Makes go2rtc fetch the given URL by registering it as a temporary stream source.
    private suspend fun goiQuaGo2rtc(url: String): Boolean = withContext(Dispatchers.IO) {
        // The timestamped name keeps this temporary source apart from real streams.
        val tam = "zz_codec_${System.currentTimeMillis()}"
        val src = URLEncoder.encode(url, "UTF-8")
        val ok = try {
            val put = openHttp("$GO2RTC/api/streams?name=$tam&src=$src", "PUT", 5000)
            val created = put.responseCode in 200..299
            put.disconnect()
            if (!created) return@withContext false
            try {
                val req = openHttp("$GO2RTC/api/stream.mp4?src=$tam", "GET", 8000)
                // Reading the status starts the fetch; the body is only closed, never read. Once
                // the PUT succeeded, the result is true even if this GET fails.
                req.responseCode
                try {
                    req.inputStream.close()
                } catch (e: Throwable) {
                }
                req.disconnect()
            } catch (e: Throwable) {
            }
            true
        } catch (e: Throwable) {
            false
        }
        // The cleanup is skipped only when the PUT answered with a non-2xx status, because that
        // path returns early.
        try {
            openHttp("$GO2RTC/api/streams?src=$tam", "DELETE", 3000).responseCode
        } catch (e: Throwable) {
        }
        ok
    }

    suspend fun forceH264(camIp: String, user: String, pass: String): Boolean =
        withContext(Dispatchers.IO) {
            val u = URLEncoder.encode(user, "UTF-8")
            val p = URLEncoder.encode(pass, "UTF-8")
            // The credentials sit URL-encoded in the user-info part of the URL that go2rtc is
            // asked to fetch.
            val cgi = "http://$u:$p@$camIp/cgi-bin/configManager.cgi?action=setConfig" +
                "&Encode[0].ExtraFormat[0].Video.Compression=H.264"

            if (goiQuaGo2rtc(cgi)) {
                delay(2500)
                val name = "cam_${camIp.replace('.', '_')}"
                val c = streamCodec("127.0.0.1", name)
                if (c != "H265") return@withContext true
            }
            goiThang(camIp, user, pass)
        }

    // Talks to the camera directly: tries ISAPI first, then the CGI config endpoint.
    private suspend fun goiThang(camIp: String, user: String, pass: String): Boolean =
        withContext(Dispatchers.IO) {
            // This replaces the JVM-wide default authenticator, so HttpURLConnection can answer
            // the camera's auth challenges. The finally block clears it.
            Authenticator.setDefault(object : Authenticator() {
                override fun getPasswordAuthentication() =
                    PasswordAuthentication(user, pass.toCharArray())
            })
            try {
                val isapi = runCatching {
                    val u1 = URL("http://$camIp/ISAPI/Streaming/channels/102")
                    val c1 = u1.openConnection() as HttpURLConnection
                    c1.connectTimeout = 4000
                    c1.readTimeout = 6000
                    if (c1.responseCode != 200) return@runCatching false
                    val xml = c1.inputStream.bufferedReader().use { it.readText() }
                    c1.disconnect()
                    // The whole channel XML is sent back by PUT with every videoCodecType value
                    // replaced, so all other settings keep their current values.
                    if (!xml.contains("videoCodecType", ignoreCase = true)) return@runCatching false
                    val xa = xml.replace(
                        Regex("<videoCodecType>[^<]*</videoCodecType>"),
                        "<videoCodecType>H.264</videoCodecType>",
                    )
                    val c2 = u1.openConnection() as HttpURLConnection
                    c2.requestMethod = "PUT"
                    c2.doOutput = true
                    c2.setRequestProperty("Content-Type", "application/xml")
                    c2.connectTimeout = 4000
                    c2.readTimeout = 8000
                    c2.outputStream.use { it.write(xa.toByteArray()) }
                    val okA = c2.responseCode in 200..299
                    c2.disconnect()
                    okA
                }.getOrDefault(false)
                if (isapi) return@withContext true

                runCatching {
                    val u2 = URL(
                        "http://$camIp/cgi-bin/configManager.cgi?action=setConfig" +
                            "&Encode[0].ExtraFormat[0].Video.Compression=H.264",
                    )
                    val c3 = u2.openConnection() as HttpURLConnection
                    c3.connectTimeout = 4000
                    c3.readTimeout = 8000
                    val body = if (c3.responseCode == 200) c3.inputStream.bufferedReader().use { it.readText() } else ""
                    c3.disconnect()
                    // Success means the body contains OK, in any case. A non-200 status yields an
                    // empty body and therefore false.
                    body.contains("OK", true)
                }.getOrDefault(false)
            } finally {
                runCatching { Authenticator.setDefault(null) }
            }
        }

    /**
     * The connection is made lazily: nothing is sent until the caller reads responseCode or a
     * stream. Every caller gets a 3 s connect timeout and picks its own read timeout.
     */
    private fun openHttp(url: String, method: String, readTimeout: Int): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 3000
        conn.readTimeout = readTimeout
        return conn
    }
}
