/*
 * Probes one subnet address for a go2rtc relay while holding a semaphore permit; a closed port or
 * failed fetch gives null.
 */
package vn.bririnix.referee.ui.setup

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import org.json.JSONObject
import vn.bririnix.referee.data.local.NetRoute

/** One relay box: TCP :1984 + go2rtc /api/streams. */
internal suspend fun probeGo2rtcHost(sem: Semaphore, net: ScanNet, i: Int): Go2rtcHost? =
    sem.withPermit {
        val ip = "${net.prefix}.$i"
        if (!portOpen(net, ip, 1984, 350)) return@withPermit null
        val body =
            NetRoute.httpGet(net.link, "http://$ip:1984/api/streams", 1500, 1500) ?: return@withPermit null
        runCatching {
            // Stream names are the response object's top-level keys, sorted; invalid JSON gives
            // null.
            val names = JSONObject(body).keys().asSequence().toList().sorted()
            Go2rtcHost(ip, names)
        }.getOrNull()
    }
