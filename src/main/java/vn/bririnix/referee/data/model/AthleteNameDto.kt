package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Tên VĐV rút gọn (chỉ `full_name`). */
@JsonClass(generateAdapter = true)
data class AthleteNameDto(
  @Json(name = "full_name") val fullName: String? = null,
)
