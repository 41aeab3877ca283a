package vn.bririnix.referee.ui.setup

import vn.bririnix.referee.data.local.OnvifDiscovery

/** Kết quả quét LAN: [cams] IP camera, [go2rtc] host go2rtc, [onvif] IP → Device. */
internal data class ScanResult(
    val cams: List<String>,
    val go2rtc: List<Go2rtcHost>,
    val onvif: Map<String, OnvifDiscovery.Device> = emptyMap(),
)
