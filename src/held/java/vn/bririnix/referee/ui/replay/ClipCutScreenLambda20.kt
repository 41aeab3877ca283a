/*
 * Holds the eleven arguments for clipCutScreenAction20 and runs that action each time it is
 * invoked, letting the call stand in as a no-argument callback.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import vn.bririnix.referee.data.local.RecSession

class ClipCutScreenLambda20(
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
     * Arguments pass through in constructor order, and any writes the action makes to the shared
     * states reach every other holder of them.
     */
    override fun invoke() = clipCutScreenAction20(from, to, duration, fromState, toState, busy, a, b, scope, s, ctx)
}
