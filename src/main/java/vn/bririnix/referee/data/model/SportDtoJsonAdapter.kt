/*
 * Converts SportDto to and from a JSON object with the keys name and engine_type. Both keys are
 * read and written through one nullable String adapter. fromJson records in a bit mask which keys
 * appeared. When both appeared, it calls the constructor directly. Otherwise it calls Kotlin's
 * synthetic defaults constructor, looked up by reflection once and then cached, so absent keys
 * take their declared defaults. toJson always emits both keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SportDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SportDto>() {
    /**
     * The order of names here fixes the selectName results 0 and 1 that fromJson branches on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "engine_type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<SportDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SportDto)"

    override fun fromJson(reader: JsonReader): SportDto {
        var name: String? = null
        var engineType: String? = null
        // Each set bit marks a parameter not yet seen in the JSON. -1 starts with all bits set,
        // and the defaults constructor reads a set bit as "use the default".
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clears bit 0 even when the value is JSON null, so an explicit null is passed
                    // on as null rather than replaced by a default. A repeated key simply
                    // overwrites name.
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    engineType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This holds only when both bits are cleared: -1 with bits 0 and 1 off is 0xfffffffc. If
        // only name was present, mask is 0xfffffffe and engineType comes from its default below.
        if (mask == 0xfffffffc.toInt()) {
            return SportDto(
                name = name,
                engineType = engineType,
            )
        } else {
            // Two threads can race here, but the worst case is a repeated lookup. The volatile
            // field makes the cached constructor visible to other threads.
            val localConstructor: Constructor<SportDto> =
                this.constructorRef ?: SportDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter, which only serves to distinguish this
            // synthetic constructor.
            return localConstructor.newInstance(
                name,
                engineType,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SportDto?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("engine_type")
        nullableStringAdapter.toJson(writer, value_.engineType)
        writer.endObject()
    }
}
