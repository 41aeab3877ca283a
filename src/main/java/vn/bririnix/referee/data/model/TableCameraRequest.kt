/*
 * JSON request body carrying a required referee PIN and an optional camera URL.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TableCameraRequest(
    @Json(name = "referee_pin") val refereePin: String,
    @Json(name = "camera_url") val cameraUrl: String? = null,
)
