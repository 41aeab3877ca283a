package vn.bririnix.referee.data.live

/** Vòng đệm PCM in-memory, ghi (producer) và đọc (consumer) qua synchronized. Ghi đè khi đầy. */
class VongPcm(private val tran: Int = 76_800) {
    private val buf = ByteArray(tran)
    private var dau = 0
    private var co = 0

    @Synchronized
    fun ghi(src: ByteArray, off: Int, len: Int) {
        for (i in 0 until len) {
            // When full, the oldest byte is dropped so writes never block; the newest audio always
            // wins.
            if (co == tran) { dau = (dau + 1) % tran; co-- }
            buf[(dau + co) % tran] = src[off + i]
            co++
        }
    }

    /** Đọc đúng [len] byte, thiếu thì đệm 0 (im lặng), không chặn luồng âm. */
    @Synchronized
    fun docDu(dst: ByteArray, len: Int): Int {
        // Returns the number of real bytes read; the remainder of len is zero-filled silence.
        val can = minOf(len, co)
        for (i in 0 until can) dst[i] = buf[(dau + i) % tran]
        for (i in can until len) dst[i] = 0
        dau = (dau + can) % tran
        co -= can
        return can
    }

    @Synchronized
    fun xoa() { dau = 0; co = 0 }
}
