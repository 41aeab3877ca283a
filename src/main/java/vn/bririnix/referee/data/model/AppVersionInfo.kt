package vn.bririnix.referee.data.model

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Thông tin phiên bản app trên server — phục vụ kiểm tra & cập nhật.
 *
 * @property versionCode mã phiên bản bản mới (so với mã phiên bản đang chạy để biết có cần cập nhật không).
 * @property versionName tên hiển thị (vd "1.2.0").
 * @property apkUrl URL tải APK.
 * @property notes ghi chú bản phát hành (tuỳ chọn).
 * @property sha256 mã kiểm chứng APK.
 * @property minSdk phiên bản Android thấp nhất mà bản mới còn cài được.
 */
@JsonClass(generateAdapter = true)
data class AppVersionInfo(
  @Json(name = "versionCode") val versionCode: Int = 0,
  @Json(name = "versionName") val versionName: String = "",
  @Json(name = "apkUrl") val apkUrl: String = "",
  val notes: String? = null,
  @Json(name = "sha256") val sha256: String? = null,
  @Json(name = "minSdk") val minSdk: Int = 0,
) {
  /**
   * Bản mới có cài được như cập nhật không — tức `versionCode` server **cao hơn** bản đang
   * chạy (160) VÀ máy đủ [minSdk].
   */
  val installableUpdate: Boolean
    get() = versionCode > 160 && minSdk <= Build.VERSION.SDK_INT
}
