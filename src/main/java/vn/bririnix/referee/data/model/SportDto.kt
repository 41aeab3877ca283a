/*
 * Carries a sport's name and engine type, both optional and null when absent.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SportDto(
    val name: String? = null,
    @Json(name = "engine_type") val engineType: String? = null,
)
