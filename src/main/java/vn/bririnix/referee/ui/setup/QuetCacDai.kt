/*
 * Probes hosts 1 to 254 of every subnet in two concurrent batches while ONVIF discovery runs, then
 * merges camera IPs from both sources with the go2rtc hosts.
 */
package vn.bririnix.referee.ui.setup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Semaphore

internal suspend fun CoroutineScope.quetCacDai(nets: List<ScanNet>, onvif: Boolean, sem: Semaphore): ScanResult {
    // A failed ONVIF discovery yields an empty list, so the probe results are still returned.
    val onvifJob = async { runCatching { discoverOnvifDevices(onvif) }.getOrDefault(emptyList()) }
    // 1) RTSP probe on port 554, every subnet
    val camJobs = nets.flatMap { n -> (1..254).map { h ->
        async(Dispatchers.IO) { probeCamPort(sem, n, h) }
    } }
    // 2) go2rtc host probe (:1984 + stream names)
    val g2Jobs = nets.flatMap { n -> (1..254).map { h ->
        async(Dispatchers.IO) { probeGo2rtcHost(sem, n, h) }
    } }
    val onvifByIp = onvifJob.await().associateBy { it.ip }
    // Null probe results are dropped, and the rest keep subnet-then-host order.
    val camIps = camJobs.mapNotNull { it.await() }
    // merge: any IP with RTSP-open OR ONVIF presence
    val allIps = (camIps + onvifByIp.keys).distinct().sorted()
    val goHosts = g2Jobs.mapNotNull { it.await() }
    return ScanResult(allIps, goHosts, onvifByIp)
}
