package vn.bririnix.referee.data.live

/**
 * Kích thước KHUNG phát: giữ chiều cao [cao], chiều ngang theo tỉ lệ nguồn
 * (`camW * par / camH`, `par` ≤ 0 thì coi như 1), kẹp trong 1–2.4 rồi làm tròn về bội 16.
 */
object KhungPhat {

    fun chon(camW: Int, camH: Int, par: Float, cao: Int): Pair<Int, Int> {
        if (camW <= 0 || camH <= 0)
            // With a height of 720 this gives 1280.
            return can16(cao * 16f / 9f) to cao   // chưa biết kích thước nguồn → mặc định 16:9
        // A 640x480 source with par 1 gives 1.333, so a height of 720 makes a width of 960.
        // Anything narrower than 1:1 or wider than 2.4:1 is clamped.
        val tyLe = (camW * (if (par > 0f) par else 1f) / camH).coerceIn(1f, 2.4f)
        return can16(cao * tyLe) to cao
    }

    /**
     * Rounds to the nearest multiple of 16, halves going up: 968 becomes 960, 1272 becomes 1280.
     */
    private fun can16(x: Float) = ((Math.round(x) + 8) / 16 * 16)
}
