package vn.bririnix.referee.ui.scorepad

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Cập nhật mỗi 250ms theo mốc elapsedRealtime.
 * Lượt 1 hết → tự khởi động lượt 2, toast; lượt 2 hết → kết thúc khởi động, toast.
 */
suspend fun wuTimerEffect(
    vm: ScorepadViewModel,
    batDauKhoiDong: (Int) -> Unit,
    ketThucKhoiDong: () -> Unit,
    wuLuot: MutableState<Int>,
    wuHetLuc: MutableState<Long>,
    dangTamDung: State<Boolean>,
    wuConLai: MutableState<Int>,
    tenHai: State<Pair<String, String>>,
) {
    // prev marks the previous tick so a pause can push the deadline back by exactly the time that
    // passed.
    var prev = SystemClock.elapsedRealtime()
    while (wuLuot.value in 1..2 && wuHetLuc.value > 0L) {
        delay(250)
        val now = SystemClock.elapsedRealtime()
        // Đang tạm dừng → dời mốc hết giờ thêm đúng phần vừa trôi, đồng hồ đứng yên.
        if (dangTamDung.value) wuHetLuc.value = wuHetLuc.value + (now - prev)
        // Rounds up, so 1 ms left still shows 1 s and the round ends only at zero: 2001 ms left
        // gives (2001 + 999) / 1000 = 3.
        wuConLai.value = ((wuHetLuc.value - now + 999) / 1000).toInt().coerceAtLeast(0)
        prev = now
        if (wuConLai.value <= 0) {
            if (wuLuot.value == 1) {
                vm.toastNotice(String.format(I18n.s.wuNextToastFmt, tenHai.value.first, tenHai.value.second))
                // Round 1 running out starts round 2 straight away, with no gap between the two.
                batDauKhoiDong(2)
            } else {
                ketThucKhoiDong()
                vm.toastNotice(I18n.s.wuDone)
            }
            // Stops after one expiry so the toast and the round change run only once.
            break
        }
    }
}
