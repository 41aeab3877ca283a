package vn.bririnix.referee.ui.setup

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import vn.bririnix.referee.data.local.LiveSnapshot
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.ReadScore

class RecorderDisposer(private val ctx: Context) : DisposableEffectResult {
    override fun dispose() {
        // Recording stops first, before snapshot and score state are cleared.
        LocalRecorder.stop(ctx) // ngừng ghi
        // Rời màn hình: xoá snapshot và giải phóng ReadScore.
        LiveSnapshot.clear()
        // Called on every dispose, even when nothing was recording.
        ReadScore.release()
    }
}
