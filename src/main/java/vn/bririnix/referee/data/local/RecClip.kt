package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonClass

/**
 * Một clip đã lưu: khoảng [fromMs]..[toMs], nguyên nhân cắt [trigger] và
 * dòng ghi chú [label].
 */
@JsonClass(generateAdapter = true)
data class RecClip(
    val id: String,
    val fromMs: Long,
    val toMs: Long,
    val trigger: String,
    val label: String,
)
