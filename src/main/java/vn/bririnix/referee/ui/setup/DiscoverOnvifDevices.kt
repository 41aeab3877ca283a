/*
 * Runs ONVIF discovery only when the flag is set, otherwise returns empty.
 */
package vn.bririnix.referee.ui.setup

import vn.bririnix.referee.data.local.OnvifDiscovery

internal suspend fun discoverOnvifDevices(onvif: Boolean): List<OnvifDiscovery.Device> {
    return if (!onvif) emptyList() else OnvifDiscovery.discover()
}
