package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import vn.bririnix.referee.data.local.LiveSnapshot
import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.ReadScore

/** Stops local recording, clears the live snapshot and releases score reading on dispose. */
internal class LocalRecorderDisposable(private val ctx: Context) : DisposableEffectResult {
    /**
     * Stops recording before clearing the live snapshot, then releases score reading last; each
     * call runs once per dispose.
     */
    override fun dispose() {
        LocalRecorder.stop(ctx)
        LiveSnapshot.clear()
        ReadScore.release()
    }
}
