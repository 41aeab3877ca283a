package vn.bririnix.referee.ui.setup

import androidx.compose.runtime.MutableState

/** Chọn camera theo IP, reset URL luồng và cờ lỗi. */
internal class CameraWizardDeviceSelect(
    private val ip: String,
    private val selCam: MutableState<String?>,
    private val workingUrl: MutableState<String?>,
    private val failAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Choosing a different camera invalidates the old stream URL and any earlier failure flag.
        selCam.writeTo(ip)
        workingUrl.writeTo(null)
        failAll.writeTo(false)
    }
}
