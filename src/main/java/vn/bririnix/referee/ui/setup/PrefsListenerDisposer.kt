/*
 * Unregisters a preference change listener through Prefs when the DisposableEffect that returns
 * this object leaves composition.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.DisposableEffectResult

import vn.bririnix.referee.data.local.Prefs

class PrefsListenerDisposer(
    private val ctx: Context,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        // Uses the same listener instance that was registered.
        Prefs.unregisterListener(ctx, listener)
    }
}
