/*
 * Converts TableCameraResponse to and from a JSON object with five optional keys. Three String
 * fields share one nullable adapter, ok uses a boxed Boolean adapter and settings uses a generic
 * map adapter. fromJson clears one mask bit per key it sees. If all five keys arrived, it builds
 * the object directly. Otherwise it passes the mask to a reflectively found defaults constructor,
 * which is cached after the first use. toJson writes every key in the declared order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TableCameraResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TableCameraResponse>() {
    /**
     * Option indexes 0 to 4 match the when branches and mask bits 0 to 4 in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "table_no",
            "camera_url",
            "camera_updated_at",
            "ok",
            "settings",
        )

    /**
     * Shared by table_no, camera_url and camera_updated_at.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "tableNo")

    /**
     * javaObjectType selects the boxed Boolean so that JSON null can be held.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "ok")

    /**
     * Built as a MutableMap of String to Any, which Java reflection sees as java.util.Map. Values
     * are decoded by Moshi's generic Object adapter, so nested objects become maps, arrays become
     * lists and numbers become Double.
     */
    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter<Map<String, Any?>?>(Types.newParameterizedType(MutableMap::class.java, String::class.java, Any::class.java), emptySet(), "settings")

    @Volatile
    private var constructorRef: Constructor<TableCameraResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TableCameraResponse)"

    override fun fromJson(reader: JsonReader): TableCameraResponse {
        var tableNo: String? = null
        var cameraUrl: String? = null
        var cameraUpdatedAt: String? = null
        var ok: Boolean? = null
        var settings: Map<String, Any?>? = null
        // Bits 0 to 4 stand for the five fields in parameter order. A set bit means the key was
        // absent and its default should be used.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tableNo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    cameraUrl = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    cameraUpdatedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }

                4 -> {
                    settings = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all five bits gives 0xffffffe0. For JSON with only table_no and ok, bits 0 and
        // 3 are cleared and mask is 0xfffffff6, so the other three fields take their defaults
        // through the reflective path.
        if (mask == 0xffffffe0.toInt()) {
            return TableCameraResponse(
                tableNo = tableNo,
                cameraUrl = cameraUrl,
                cameraUpdatedAt = cameraUpdatedAt,
                ok = ok,
                settings = settings,
            )
        } else {
            // These parameter types must match the synthetic constructor exactly: a boxed Boolean,
            // a raw Map, then the int mask and the marker.
            val localConstructor: Constructor<TableCameraResponse> =
                this.constructorRef ?: TableCameraResponse::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Boolean::class.javaObjectType,
                    Map::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                tableNo,
                cameraUrl,
                cameraUpdatedAt,
                ok,
                settings,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TableCameraResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // All five keys are written in a fixed order, and null fields are passed to the writer as
        // JSON null values.
        writer.beginObject()
        writer.name("table_no")
        nullableStringAdapter.toJson(writer, value_.tableNo)
        writer.name("camera_url")
        nullableStringAdapter.toJson(writer, value_.cameraUrl)
        writer.name("camera_updated_at")
        nullableStringAdapter.toJson(writer, value_.cameraUpdatedAt)
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("settings")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.settings)
        writer.endObject()
    }
}
