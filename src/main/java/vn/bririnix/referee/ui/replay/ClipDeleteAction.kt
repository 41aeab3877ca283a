/*
 * Deletes one saved clip from ClipStore on the IO dispatcher, then runs the caller's change
 * callback.
 */
package vn.bririnix.referee.ui.replay

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vn.bririnix.referee.data.local.ClipStore
import vn.bririnix.referee.data.local.SavedClip

internal class ClipDeleteAction(
    private val onChanged: () -> Unit,
    private val ctx: Context,
    private val clip: SavedClip,
) {
    suspend fun run() {
        // onChanged runs only after the delete returns. If the delete throws, the callback is
        // skipped and the exception reaches the caller of run.
        withContext(Dispatchers.IO) { ClipStore.delete(ctx, clip.id) }
        onChanged()
    }
}
