package vn.bririnix.referee.ui.scorepad

import android.content.Context

/**
 * Runs remote device detection from the settings dialog.
 */
fun settingsDetectDevice(ctx: Context) {
    // Takes a Context only to pass it to detection.
    RemoteKeys.detectDevice(ctx)
}
