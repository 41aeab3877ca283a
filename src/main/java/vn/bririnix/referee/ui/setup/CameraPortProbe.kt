package vn.bririnix.referee.ui.setup

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** TCP accept on :554 — returns the IP when the RTSP port is open. */
internal suspend fun probeCamPort(sem: Semaphore, net: ScanNet, i: Int): String? = sem.withPermit {
    // Scans a single host in the prefix, e.g. prefix 192.168.1 and i 20 give 192.168.1.20.
    val ip = "${net.prefix}.$i"
    if (portOpen(net, ip, 554, 350)) ip else null
}
