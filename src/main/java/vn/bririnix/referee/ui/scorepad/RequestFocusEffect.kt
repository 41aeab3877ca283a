package vn.bririnix.referee.ui.scorepad

import androidx.compose.ui.focus.FocusRequester

/** Cấp focus cho [focus]. */
suspend fun requestFocusEffect(focus: FocusRequester) {
    // Asks for focus once when called; it has no effect while the requester is not attached to a
    // focusable node.
    focus.requestFocus()
}
