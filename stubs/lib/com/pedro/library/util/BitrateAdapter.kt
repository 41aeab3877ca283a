// Stand-in for RootEncoder's com.pedro.library.util (served by no registry): only the members the
// app calls.
package com.pedro.library.util

/** Lowers the bitrate when the connection is congested, raises it back towards the maximum. */
class BitrateAdapter(private val listener: Listener) {
    fun interface Listener { fun onBitrateAdapted(bitrate: Int) }

    private var decreaseRange = 0.8f
    private var maxBitrate = 0
    private var bitrate = 0

    fun setDecreaseRange(range: Float) { decreaseRange = range }
    fun setMaxBitrate(bitrate: Int) { maxBitrate = bitrate; this.bitrate = bitrate }

    fun adaptBitrate(actualBitrate: Long, hasCongestion: Boolean) {
        if (maxBitrate == 0) return
        bitrate = if (hasCongestion) (bitrate * decreaseRange).toInt() else minOf(maxBitrate, (bitrate * 1.2f).toInt())
        listener.onBitrateAdapted(bitrate)
    }
}

class FpsListener {
    interface Callback { fun onFps(fps: Int) }
}
