/*
 * Feeds the encoder's audio input from a VongPcm ring buffer on its own paced thread, pushing one
 * 20 ms PCM block per tick with timestamps counted from a base time, so the stream keeps a steady
 * cadence whether or not fresh audio arrived.
 */
package vn.bririnix.referee.data.live

import com.pedro.common.TimeUtils
import com.pedro.encoder.Frame
import com.pedro.encoder.input.audio.GetMicrophoneData
import com.pedro.encoder.input.sources.audio.AudioSource

/**
 * Nguồn tiếng tự cấp: một luồng nhịp 20 ms đọc [VongPcm] và đẩy vào bộ mã hoá qua
 * getMicrophoneData. Khi [tat] = true ⇒ phát im lặng (tắt mic).
 */
class NguonTiengCamera(private val vong: VongPcm) : AudioSource() {
    @Volatile private var chay = false
    @Volatile var tat = false
    private var luong: Thread? = null

    /**
     * Only 48 kHz stereo is accepted, because the fixed 3840-byte block assumes exactly that
     * format.
     */
    override fun create(sampleRate: Int, isStereo: Boolean, echoCanceler: Boolean,
                        noiseSuppressor: Boolean): Boolean = sampleRate == 48_000 && isStereo

    override fun start(getMicrophoneData: GetMicrophoneData) {
        setGetMicrophoneData(getMicrophoneData)
        // The callback is replaced even when already running, but a second start never spawns
        // another thread.
        if (chay) return
        chay = true
        luong = Thread({
            val span = PcmTien.KHOI_20MS // 20 ms, 48k stereo 16-bit
            var base = System.nanoTime()
            var baseUs = TimeUtils.getCurrentTimeMicro()
            var dem = 0L
            while (chay) {
                val bytes = ByteArray(span)
                vong.docDu(bytes, bytes.size)
                if (tat) java.util.Arrays.fill(bytes, 0)
                // The timestamp advances 20 000 µs per block: for example, dem = 3 gives baseUs +
                // 60 000.
                this@NguonTiengCamera.getMicrophoneData?.inputPCMData(Frame(bytes, 0, bytes.size, baseUs + dem * 20_000L))
                dem++
                base += 20_000_000L
                // Milliseconds until the next deadline; if it is more than 500 ms late, the base
                // and counter restart instead of bursting blocks to catch up.
                val ngu = (base - System.nanoTime()) / 1_000_000L
                if (ngu > 0) {
                    // The interrupt sent by stop ends the loop here.
                    try { Thread.sleep(ngu) } catch (e: InterruptedException) { break }
                } else if (ngu < -500) {
                    base = System.nanoTime()
                    baseUs = TimeUtils.getCurrentTimeMicro()
                    dem = 0L
                }
            }
        }, "gikidi-phat-tieng").apply { isDaemon = true; start() }
    }

    override fun stop() {
        chay = false
        luong?.interrupt()
        luong = null
        setGetMicrophoneData(null)
    }

    override fun isRunning(): Boolean = chay
    override fun release() {}
}
