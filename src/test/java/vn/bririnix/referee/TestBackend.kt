package vn.bririnix.referee

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf
import vn.bririnix.referee.stubs.RefereeBackend
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.concurrent.thread

/**
 * Starts a fresh backend stand-in at the loopback address the build reserved (`referee.api.base`):
 * ApiClient keeps the base URL it first read for the whole test JVM, so every test's backend must
 * answer at that same address. Port 0 starts one on a free port, for a front to stand before it.
 */
fun startBackend(port: Int = reservedPort): RefereeBackend = RefereeBackend(File("stubs/server/referee-seed.json")).also {
    it.start(port)
}

/**
 * `URI.port` is -1 when the reserved base URL names no port.
 */
private val reservedPort get() = URI(System.getProperty("referee.api.base")).port

/**
 * A backend stand-in whose clock is [skewMs] off this machine's: a loopback front at the reserved
 * address passes each request on to a backend on a free port and dates its reply by that clock
 * (the JDK's HttpServer always dates replies by the machine's own). Closing the front stops it.
 */
fun startSkewedBackend(skewMs: Long): Pair<RefereeBackend, ServerSocket> {
    // The backend itself goes to a free port, so the front can hold the reserved address.
    val backend = startBackend(0)
    val front = ServerSocket(reservedPort, 50, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
        while (!front.isClosed) {
            // `accept()` throws once the front is closed, which ends the loop.
            val sock = runCatching { front.accept() }.getOrNull() ?: break
            thread(isDaemon = true) { sock.use {
                val ins = it.getInputStream().buffered()
                // This reads bytes up to the LF and drops a trailing CR. Each byte becomes one
                // char, so only ASCII header text comes through intact.
                fun line() = generateSequence { ins.read().takeIf { b -> b >= 0 && b != '\n'.code } }
                    .map { b -> b.toChar() }.joinToString("").trimEnd('\r')
                // "GET /path HTTP/1.1" splits into method and path. The protocol version is
                // ignored.
                val (method, path) = line().split(" ")
                // Headers run up to the first empty line.
                val heads = generateSequence(::line).takeWhile { h -> h.isNotEmpty() }
                    .map { h -> h.substringBefore(':') to h.substringAfter(':').trim() }.toList()
                // Content-Length is matched case-insensitively. Without it, the body is read as
                // empty.
                val body = ins.readNBytes(heads.firstOrNull { h -> h.first.equals("Content-Length", true) }?.second?.toInt() ?: 0)
                val c = URL(backend.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
                c.requestMethod = method
                // HttpURLConnection sets its own Host, Connection and Content-Length.
                // Accept-Encoding is dropped so the reply stays uncompressed, because it is passed
                // on with no Content-Encoding.
                heads.filter { h -> h.first.lowercase() !in setOf("host", "connection", "content-length", "accept-encoding") }
                    .forEach { h -> c.setRequestProperty(h.first, h.second) }
                if (body.isNotEmpty()) { c.doOutput = true; c.outputStream.write(body) }
                // `inputStream` throws on status 400 and up, so those bodies come from
                // `errorStream`, which may be null.
                val out = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0)
                // The skew is added in nanoseconds, e.g. 1500 ms gives 1_500_000_000 ns. RFC 1123
                // keeps whole seconds only.
                val date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusNanos(skewMs * 1_000_000))
                // The reply always closes the socket, so each connection carries one request.
                it.getOutputStream().write("HTTP/1.1 ${c.responseCode} -\r\nDate: $date\r\nContent-Type: ${c.contentType ?: "text/plain"}\r\nContent-Length: ${out.size}\r\nConnection: close\r\n\r\n".toByteArray() + out)
            } }
        }
    }
    return backend to front
}

/**
 * Lets the main looper run the network replies, and the screen draw a frame (some screens animate
 * forever, so it never goes idle), until [cond] holds.
 */
fun ComposeTestRule.waitFor(cond: () -> Boolean) {
    // Give up after 20 s.
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep lets the backend threads answer. `idle()` runs the replies posted to the main
        // looper, and the frame advance draws even when Compose never goes idle.
        Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); mainClock.advanceTimeByFrame()
    }
}

/**
 * This returns a check rather than a result, so `waitFor` can re-run it on every pass. It matches
 * substrings.
 */
fun ComposeTestRule.shown(text: String) = { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** The button showing [text] (a pad's "+1" also stands in its player panel as plain text). */
fun ComposeTestRule.button(text: String) =
    onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
