package vn.bririnix.referee.ui.scorepad

import android.content.Context

import vn.bririnix.referee.data.local.RecSession
import vn.bririnix.referee.data.local.RecStore

/** Nạp phiên quay từ [RecStore] (IO-bound — gọi từ Dispatchers.IO). */
internal fun loadRecSession(ctx: Context, sid: String) = RecStore.load(ctx, sid)
