package vn.bririnix.referee.ui.setup

import androidx.compose.runtime.MutableState

/**
 * Quét dải ngoài để BỔ SUNG kết quả quét hiện có (không thay thế).
 * Gộp IP camera (kèm IP đầy đủ nếu có, khử trùng và sắp xếp), host go2rtc
 * (khử trùng theo ip) và kết quả ONVIF.
 */
internal suspend fun mergeScan(
    tienTo: String,
    ipDayDu: String?,
    quetNgoai: MutableState<Boolean>,
    resultState: MutableState<ScanResult>,
) {
    // The flag stays true for the whole suspend call. If quetDaiNgoai throws, the line below never
    // runs and the flag stays true.
    quetNgoai.value = true
    val ng = quetDaiNgoai(tienTo)
    val cur = resultState.value
    val cams =
        (cur.cams + ng.cams + listOfNotNull(ipDayDu)).distinct().sorted()
    // For entries with the same ip, distinctBy keeps the first one, so an existing host wins over
    // a newly found one.
    val go2rtc = (cur.go2rtc + ng.go2rtc).distinctBy { it.ip }
    // ONVIF results are concatenated without any duplicate removal.
    val onvif = cur.onvif + ng.onvif
    resultState.value = ScanResult(cams, go2rtc, onvif)
    quetNgoai.value = false
}
