package vn.bririnix.referee.data.net

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

/** TLS settings shared by the app's HTTP clients: older servers that only speak the compatible
 *  cipher suites still connect, and plain http (go2rtc boxes on the LAN) stays allowed. */
object LegacyTls {
    fun legacyTls(b: OkHttpClient.Builder): OkHttpClient.Builder =
        b.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
}
