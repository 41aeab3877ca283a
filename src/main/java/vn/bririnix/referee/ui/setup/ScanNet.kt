package vn.bririnix.referee.ui.setup

import vn.bririnix.referee.data.local.NetRoute

/** Phạm vi quét LAN: [prefix] + [link] (có thể null). */
internal data class ScanNet(val prefix: String, val link: NetRoute.Link?)
