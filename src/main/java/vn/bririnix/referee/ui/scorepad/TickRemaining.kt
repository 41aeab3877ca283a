/*
 * Keeps a countdown state refreshed every 100ms from the elapsed-realtime clock, looping until its
 * coroutine is cancelled.
 */
package vn.bririnix.referee.ui.scorepad

import android.os.SystemClock

import androidx.compose.runtime.MutableLongState

import kotlinx.coroutines.delay

suspend fun tickRemaining(hetLuc: Long, tongMs: Long, conLai: MutableLongState) {
    while (true) {
        // Clamped to 0..tongMs: once hetLuc has passed this shows 0, and a deadline more than
        // tongMs away shows tongMs.
        conLai.longValue = (hetLuc - SystemClock.elapsedRealtime()).coerceIn(0, tongMs)
        delay(100)
    }
}
