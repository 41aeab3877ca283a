/*
 * A no-argument callback with the same behaviour as RefreshSessionsAction: it overwrites the
 * sessions state with RecStore's current list for the context.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore

/** Đọc lại danh sách phiên từ RecStore. */
internal class RefreshSessionsAction2(
    private val context: Context,
    private val sessionsState: MutableState<List<RecSession>>,
) : () -> Unit {

    override fun invoke() {
        // The read runs on the calling thread when invoked, and the whole list is replaced rather
        // than edited.
        sessionsState.value = RecStore.list(context)
    }
}
