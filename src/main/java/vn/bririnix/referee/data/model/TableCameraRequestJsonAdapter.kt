/*
 * Reads and writes TableCameraRequest as a JSON object with referee_pin and camera_url.
 * referee_pin goes through a non-null String adapter and must be present and non-null, or fromJson
 * throws. camera_url may be absent or null. A mask records whether camera_url was seen, and that
 * choice selects either the direct constructor or a cached reflective call to the defaults
 * constructor.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TableCameraRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TableCameraRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("referee_pin", "camera_url")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "refereePin")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "cameraUrl")

    @Volatile
    private var constructorRef: Constructor<TableCameraRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TableCameraRequest)"

    override fun fromJson(reader: JsonReader): TableCameraRequest {
        var refereePin: String? = null
        var cameraUrl: String? = null
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull. An absent key is
                    // caught later by missingProperty, so the two cases report different errors.
                    refereePin =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "refereePin",
                                "referee_pin",
                                reader,
                            )
                }

                1 -> {
                    cameraUrl = nullableStringAdapter.fromJson(reader)
                    // Assigns the constant rather than clearing one bit. With only one key
                    // touching the mask, the result is the same as clearing bit 1 from -1.
                    mask = 0xfffffffd.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when camera_url appeared. Otherwise mask stays -1, and the else branch lets
        // cameraUrl take its default of null.
        if (mask == 0xfffffffd.toInt()) {
            return TableCameraRequest(
                refereePin = refereePin
                    ?: throw Util.missingProperty("refereePin", "referee_pin", reader),
                cameraUrl = cameraUrl,
            )
        } else {
            // The constructor is looked up once and cached in the volatile field. A race between
            // threads only repeats the lookup.
            val localConstructor: Constructor<TableCameraRequest> =
                this.constructorRef ?: TableCameraRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // refereePin is checked again here because a missing pin is possible on this branch
            // too.
            return localConstructor.newInstance(
                refereePin ?: throw Util.missingProperty("refereePin", "referee_pin", reader),
                cameraUrl,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TableCameraRequest?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Both keys are always written, and a null cameraUrl is handed to the writer as a JSON
        // null value.
        writer.beginObject()
        writer.name("referee_pin")
        stringAdapter.toJson(writer, value_.refereePin)
        writer.name("camera_url")
        nullableStringAdapter.toJson(writer, value_.cameraUrl)
        writer.endObject()
    }
}
