package vn.bririnix.referee.ui.replay

import android.content.Context

import androidx.compose.runtime.MutableLongState

import vn.bririnix.referee.data.local.ClipExporter
import vn.bririnix.referee.data.local.RecSession

/** Mốc bắt đầu đã được ClipExporter khớp lại từ vị trí a. */
internal fun snapStartOf(ctx: Context, cur: RecSession, a: MutableLongState): Long =
    ClipExporter.snapKeyframe(ctx, cur, a.longValue)
