package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

/** Key handler for remote learning: on key-down while learning is running,
 *  assigns the pressed key's native code and consumes the event (true);
 *  otherwise lets the event go on (false).
 */
internal class LearnKeyListener(private val context: Context) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        val down = e.type == KeyEventType.KeyDown
        // Only key-down counts, so the matching key-up cannot trigger a second assignment.
        if (!down) return false
        // Outside learning, returning false leaves the key for other handlers.
        if (RemoteKeys.learning == null) return false
        // Consuming the event stops the learned key from also firing its normal action.
        RemoteKeys.assign(context, e.key.nativeKeyCode)
        return true
    }
}
