/*
 * Renders one row of the device list: it reads the IP at the given index, labels it with the ONVIF
 * brand when one is known, and marks it selected when it matches selCam.
 */
package vn.bririnix.referee.ui.setup

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import vn.bririnix.referee.data.local.OnvifDiscovery

/** Nội dung từng dòng thiết bị — `{ ip -> DeviceRow(...) }`. */
internal class DeviceItemContent(
    private val items: List<Any>,
    private val result: MutableState<ScanResult>,
    private val selCam: MutableState<String?>,
    private val workingUrl: MutableState<String?>,
    private val failAll: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a String IP, and index must be in range.
        val ip = items[index] as String
        val dev = result.read().onvif[ip]
        // The brand suffix appears only when the scan result has an ONVIF entry for this IP;
        // otherwise the label is just the IP.
        val brand = dev?.let { " · ${OnvifDiscovery.brandLabel(it)}" } ?: ""
        DeviceRow(
            label = "📷 $ip$brand",
            selected = ip == selCam.read(),
            onClick = remember(ip) {
                // Keyed on ip, so each row keeps the same click handler across recompositions.
                CameraWizardDeviceSelect(ip, selCam, workingUrl, failAll)
            },
        )
    }
}
