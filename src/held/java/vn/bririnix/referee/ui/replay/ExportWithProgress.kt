package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Xuất đoạn [from, to] của phiên, cập nhật hint theo phần trăm tiến độ
 * trong lúc còn bận.
 */
internal fun exportWithProgress(
    ctx: Context,
    cur: RecSession,
    from: Long,
    to: Long,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    hint: MutableState<String>,
): DaXuat =
    exportToLibrary(ctx, cur, from, to) { p ->
        scope.launch {
            // Each progress tick launches a coroutine; once busy is false, late ticks leave the
            // final hint untouched.
            if (busy.value) hint.value = String.format(I18n.s.ccExportingPctFmt, p)
        }
    }
