package vn.bririnix.referee.data.local

import android.net.Uri
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tìm camera ONVIF bằng WS-Discovery (gói Probe UDP tới 239.255.255.250:3702). */
object OnvifDiscovery {

    /** Một thiết bị trả lời: [ip], địa chỉ dịch vụ [xaddr] và [scopes] (tên, phần cứng…). */
    data class Device(val ip: String, val xaddr: String, val scopes: String)

    /** Địa chỉ gửi Probe; thuộc tính hệ thống `referee.onvif.addr` đổi được (chạy thử trỏ vào 127.x). */
    private fun dich(): String = System.getProperty("referee.onvif.addr") ?: "239.255.255.250"

    /** Gửi Probe rồi gom các trả lời trong 2,5s. */
    suspend fun discover(): List<Device> = withContext(Dispatchers.IO) {
        // A fresh MessageID is used per probe, and Types limits replies to NetworkVideoTransmitter
        // devices.
        val probe = """<?xml version="1.0" encoding="UTF-8"?><e:Envelope xmlns:e="http://www.w3.org/2003/05/soap-envelope" xmlns:w="http://schemas.xmlsoap.org/ws/2004/08/addressing" xmlns:d="http://schemas.xmlsoap.org/ws/2005/04/discovery" xmlns:dn="http://www.onvif.org/ver10/network/wsdl"><e:Header><w:MessageID>uuid:${UUID.randomUUID()}</w:MessageID><w:To>urn:schemas-xmlsoap-org:ws:2005:04:discovery</w:To><w:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</w:Action></e:Header><e:Body><d:Probe><d:Types>dn:NetworkVideoTransmitter</d:Types></d:Probe></e:Body></e:Envelope>""".toByteArray()
        val found = LinkedHashMap<String, Device>()
        // Any socket error ends the search and returns whatever was gathered.
        runCatching {
            DatagramSocket().use { s ->
                s.send(DatagramPacket(probe, probe.size, InetAddress.getByName(dich()), 3702))
                val het = System.currentTimeMillis() + 2_500
                // Datagrams longer than 16 KB are cut to the buffer size.
                val buf = ByteArray(16 * 1024)
                while (true) {
                    val con = het - System.currentTimeMillis()
                    if (con <= 0) break
                    // The timeout shrinks to the time remaining, so late replies can't stretch the
                    // 2.5 s window.
                    s.soTimeout = con.toInt()
                    val p = DatagramPacket(buf, buf.size)
                    try { s.receive(p) } catch (e: SocketTimeoutException) { break }
                    val x = String(p.data, 0, p.length, Charsets.UTF_8)
                    // Matches the tag with any namespace prefix or none. Returns the first match,
                    // or empty.
                    fun tag(t: String) = Regex("<(?:\\w+:)?$t>([^<]*)</(?:\\w+:)?$t>").find(x)?.groupValues?.get(1)?.trim().orEmpty()
                    val ip = p.address.hostAddress ?: continue
                    // Keyed by sender IP, so a repeat reply replaces the earlier one while keeping
                    // its first-arrival position.
                    found[ip] = Device(ip, tag("XAddrs"), tag("Scopes"))
                }
            }
        }
        found.values.toList()
    }

    /** Nhãn hãng/tên từ scopes (onvif://www.onvif.org/name/… hoặc /hardware/…). */
    fun brandLabel(d: Device): String {
        // \S+ stops at whitespace, which separates the scopes. The value is URL-decoded.
        fun scope(k: String) = Regex("onvif://www\\.onvif\\.org/$k/(\\S+)").find(d.scopes)?.groupValues?.get(1)?.let(Uri::decode)
        return scope("name") ?: scope("hardware") ?: "ONVIF"
    }
}
