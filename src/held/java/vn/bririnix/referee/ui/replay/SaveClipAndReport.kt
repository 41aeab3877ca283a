package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Lưu đoạn đã xuất vào thư viện của máy rồi báo kết quả qua hint.
 */
suspend fun saveClipAndReport(
    ctx: Context,
    c: DaXuat,
    s: MutableState<RecSession?>,
    a: MutableLongState,
    hint: MutableState<String>,
) {
    // Title lookup and the gallery write run on the IO dispatcher; only the boolean result returns
    // to the caller's context.
    val ok = withContext(Dispatchers.IO) {
        val file = c.file
        val clip = c.clip
        // Không có tiêu đề sẵn thì tự đặt theo phiên và mốc a.
        val title = clip?.title ?: autoTitle(s.value, a.longValue)
        saveToGallery(ctx, file, title)
    }
    // The hint is set after withContext returns, so the state write happens back on the calling
    // dispatcher.
    hint.value = if (ok) I18n.s.ccSavedDevice else I18n.s.ccFail
}
