/*
 * Wraps a club-auto switch change as a one-argument function value, so the caller passes only the
 * new Boolean.
 */
package vn.bririnix.referee.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.live.LivePublisher

class ClubAutoToggleHandler(
    private val clubAuto: MutableState<Boolean>,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val base: MutableState<String>,
    private val status: MutableState<LivePublisher.LiveStatus>,
) : (Boolean) -> Unit {
    /**
     * Forwards the captured states in fixed order, with the toggled value last.
     */
    override fun invoke(it: Boolean) = onClubAutoToggle(clubAuto, context, busy, base, status, it)
}
