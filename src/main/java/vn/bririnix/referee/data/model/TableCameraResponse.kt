/*
 * JSON response describing a table's camera, in which every field, including a free-form settings
 * map, is optional and defaults to null.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TableCameraResponse(
    @Json(name = "table_no") val tableNo: String? = null,
    @Json(name = "camera_url") val cameraUrl: String? = null,
    @Json(name = "camera_updated_at") val cameraUpdatedAt: String? = null,
    val ok: Boolean? = null,
    val settings: Map<String, Any?>? = null,
)
