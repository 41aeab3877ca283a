package vn.bririnix.referee.ui.scorepad

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult

import vn.bririnix.referee.data.local.Prefs

/**
 * Holds a SharedPreferences listener; unregisters on dispose (the onDispose body of a screen's
 * DisposableEffect).
 */
class PrefsListenerDisposable(
    private val ctx: Context,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    /**
     * Unregisters the exact listener instance given at construction, so the caller must pass the
     * same object it registered or the listener stays attached after the screen leaves.
     */
    override fun dispose() = Prefs.unregisterListener(ctx, listener)
}
