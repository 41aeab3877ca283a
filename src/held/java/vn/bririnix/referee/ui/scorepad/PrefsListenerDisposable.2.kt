package vn.bririnix.referee.ui.scorepad

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import vn.bririnix.referee.data.local.Prefs

/**
 * onDispose body of [ScorepadScreen]: unregisters the preference change listener.
 */
class PrefsListenerDisposable(
    private val ctx: Context,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    /**
     * Must receive the same listener instance that was registered, or it stays attached after the
     * screen leaves.
     */
    override fun dispose() = Prefs.unregisterListener(ctx, listener)
}
