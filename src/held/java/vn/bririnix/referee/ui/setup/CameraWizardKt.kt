package vn.bririnix.referee.ui.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import vn.bririnix.referee.data.local.OnvifDiscovery

private suspend fun CoroutineScope.quetCacDai(nets: List<ScanNet>, onvif: Boolean, sem: Semaphore): ScanResult {
    // A failed ONVIF discovery yields an empty list, so the subnet probes still produce a result.
    val onvifJob = async { if (onvif) runCatching { OnvifDiscovery.discover() }.getOrDefault(emptyList()) else emptyList() }
    // 1) RTSP probe on common camera ports, every subnet
    val camJobs = nets.flatMap { n -> (1..254).map { h ->
        async { sem.withPermit { val ip = "${n.base}.$h"; ip.takeIf { tcpOpen(it, 554, 250) || tcpOpen(it, 8554, 250) || tcpOpen(it, 80, 200) || tcpOpen(it, 8080, 200) } } }
    } }
    // 2) go2rtc host probe
    val g2Jobs = nets.flatMap { n -> (1..254).map { h ->
        async { sem.withPermit { val ip = "${n.base}.$h"
            var hit: Go2rtcHost? = null
            // Stops at the first port that answers, so each host reports at most one go2rtc port.
            for (p in GO2RTC_PORTS) if (hit == null && probeGo2rtc(ip, p)) hit = Go2rtcHost(ip, p)
            hit } }
    } }
    // associateBy keeps the last device per IP if discovery returns duplicates.
    val onvifByIp = onvifJob.await().associateBy { it.ip }
    val camIps = camJobs.mapNotNull { it.await() }
    // merge: any IP with RTSP-open OR ONVIF presence
    val allIps = (camIps + onvifByIp.keys).distinct().sorted()
    val goHosts = g2Jobs.mapNotNull { it.await() }
    return ScanResult(allIps, goHosts, onvifByIp)
}
