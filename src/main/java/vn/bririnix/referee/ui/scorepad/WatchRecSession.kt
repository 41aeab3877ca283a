package vn.bririnix.referee.ui.scorepad

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import vn.bririnix.referee.data.local.LocalRecorder
import vn.bririnix.referee.data.local.RecSession

/** Vòng nạp phiên quay khi đang ghi: đọc lại chi tiết phiên mỗi 2 giây; hết ghi thì xóa về null. */
internal suspend fun watchRecSession(ctx: Context, recSessionState: MutableState<RecSession?>) {
    while (true) {
        // Checked before reading the session id, so once recording stops the state is cleared to
        // null and the loop ends instead of polling forever.
        if (!LocalRecorder.status.value.recording) { recSessionState.value = null; return }
        // With recording on but no session id yet, this pass loads nothing and the previous value
        // stays until the next tick.
        LocalRecorder.status.value.sessionId?.let { sid ->
            recSessionState.value = withContext(Dispatchers.IO) { loadRecSession(ctx, sid) }
        }
        delay(2000)
    }
}
