package vn.bririnix.referee.ui.replay

import android.content.Context

import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore

/** Đọc phiên ghi theo sessionId. */
internal fun loadRecSession(ctx: Context, sessionId: String): RecSession? =
    RecStore.load(ctx, sessionId)
