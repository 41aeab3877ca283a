package vn.bririnix.referee.data.live

/** Tiện ích xử lý PCM 16-bit. */
object PcmTien {
    /** Một khung 20 ms của PCM 48 kHz stereo 16-bit. */
    const val KHOI_20MS = 3840

    /** Nhân đôi PCM mono 16-bit [a] ([n] byte) thành stereo: L = R = mẫu gốc. */
    fun monoSangStereo(a: ByteArray, n: Int): ByteArray {
        val ra = ByteArray(n * 2)
        var i = 0; var o = 0
        // An odd trailing byte is ignored; output is n * 2 bytes, so its final two bytes stay zero
        // when n is odd.
        while (i + 1 < n) {
            // 16-bit LE: byte thấp, byte cao
            ra[o] = a[i]; ra[o + 1] = a[i + 1]
            ra[o + 2] = a[i]; ra[o + 3] = a[i + 1]
            i += 2; o += 4
        }
        return ra
    }

    /**
     * Lấy hai kênh đầu (4 byte) của mỗi khung PCM 16-bit có [kenh] kênh trong [n] byte của [a],
     * trả về PCM stereo (4 byte/mẫu).
     */
    fun haiKenhDau(a: ByteArray, n: Int, kenh: Int): ByteArray {
        val khung = kenh * 2
        // A partial trailing frame is dropped. Example: kenh = 4 → 8-byte frames; n = 800 gives
        // 100 samples, 400 bytes out.
        val soMau = n / khung
        val ra = ByteArray(soMau * 4)
        for (k in 0 until soMau) {
            // Assumes kenh ≥ 2; with one channel the 4-byte copy would run past each frame.
            System.arraycopy(a, k * khung, ra, k * 4, 4)
        }
        return ra
    }
}
