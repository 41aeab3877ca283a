/*
 * Holds the eleven arguments for clipCutScreenAction19 and runs that action whenever the object is
 * invoked with no arguments, so it can serve as a no-argument callback.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import vn.bririnix.referee.data.local.RecSession

class ClipCutScreenLambda19(
    private val from: Long,
    private val to: Long,
    private val duration: Long,
    private val fromState: MutableLongState,
    private val toState: MutableLongState,
    private val busy: MutableState<Boolean>,
    private val a: MutableLongState,
    private val b: MutableLongState,
    private val scope: CoroutineScope,
    private val s: MutableState<RecSession?>,
    private val ctx: Context,
) : Function0<Unit> {
    /**
     * The Long values stay fixed from construction, while the state objects are shared references,
     * so the action reads their current values.
     */
    override fun invoke() = clipCutScreenAction19(from, to, duration, fromState, toState, busy, a, b, scope, s, ctx)
}
