package vn.bririnix.referee.ui.scorepad

import androidx.compose.ui.focus.FocusRequester

/** Pull focus to the learn catcher so it can take the next key press for
 *  remote learning, but only while learning is actually running. A failure
 *  to request focus is ignored.
 */
fun requestLearnFocus(learnFocus: FocusRequester) {
    // Checked first, so focus is never pulled away while learning is off.
    if (RemoteKeys.learning != null) runCatching { learnFocus.requestFocus() }
}
