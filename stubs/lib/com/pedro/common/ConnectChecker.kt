// Stand-in for RootEncoder's com.pedro.common (served by no registry): only the members the app calls.
package com.pedro.common

/** What a stream reports about its connection to the destination. */
interface ConnectChecker {
    fun onConnectionStarted(url: String)
    fun onConnectionSuccess()
    fun onConnectionFailed(reason: String)
    fun onNewBitrate(bitrate: Long) {}
    fun onDisconnect()
    fun onAuthError()
    fun onAuthSuccess()
}

object TimeUtils {
    @JvmStatic fun getCurrentTimeMicro(): Long = System.nanoTime() / 1000
}
