/*
 * Reads and writes MatchDto as a JSON object keyed by the snake_case names in options. fromJson
 * walks the object once, storing each recognised field in a local and clearing one bit in mask per
 * optional field seen. The mask then picks either the plain constructor or Kotlin's
 * default-argument constructor, which is found by reflection and cached in constructorRef. Both
 * paths require id and status, and toJson writes all eight keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [MatchDto].
 */
class MatchDtoJsonAdapter(moshi: Moshi) : JsonAdapter<MatchDto>() {

    /**
     * selectName returns an index into this list, so the when branches and mask bits in fromJson
     * depend on this order; reordering it shifts every field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "status",
        "score_summary",
        "winner_id",
        "actual_start",
        "live_state",
        "metadata",
        "table_camera_rev"
    )

    /**
     * Shared by id and status; fromJson treats a null result from it as an error for these
     * required fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "scoreSummary")
    /**
     * Serves both live_state and metadata; fromJson rejects a JSON null for either, even though
     * both fields have defaults.
     */
    private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet<Annotation>(),
        "liveState"
    )

    @Volatile
    private var constructorRef: Constructor<MatchDto>? = null

    override fun fromJson(reader: JsonReader): MatchDto {
        var id: String? = null
        var status: String? = null
        var scoreSummary: String? = null
        var winnerId: String? = null
        var actualStart: String? = null
        var liveState: Map<String, Any?>? = null
        var metadata: Map<String, Any?>? = null
        var tableCameraRev: String? = null
        // Starting from -1 sets every bit. Example: if only metadata is absent, bits 2..5 and 7
        // get cleared and 0x40 stays set, so the defaults constructor supplies emptyMap() for
        // metadata.
        var mask = -1     // Bits 2..7 are cleared when the matching optional field is present.

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    status = stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }
                2 -> {
                    scoreSummary = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for a JSON null, so an explicit null is kept as null
                    // rather than replaced by the default.
                    mask = mask and 0x04.inv()
                }
                3 -> {
                    winnerId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x08.inv()
                }
                4 -> {
                    actualStart = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    liveState = mapOfStringNullableAnyAdapter.fromJson(reader)
                    if (liveState == null) {
                        throw Util.unexpectedNull("liveState", "live_state", reader)
                    }
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    metadata = mapOfStringNullableAnyAdapter.fromJson(reader)
                    if (metadata == null) {
                        throw Util.unexpectedNull("metadata", "metadata", reader)
                    }
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    tableCameraRev = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                else -> {}
            }
        }
        reader.endObject()

        // 0xFC.inv() is what remains once all six optional bits 2..7 are cleared, meaning every
        // optional key was present, so the ordinary constructor needs no defaults.
        if (mask == 0xFC.inv()) {
            if (id == null) throw Util.missingProperty("id", "id", reader)
            if (status == null) throw Util.missingProperty("status", "status", reader)
            return MatchDto(
                id = id!!,
                status = status!!,
                scoreSummary = scoreSummary,
                winnerId = winnerId,
                actualStart = actualStart,
                liveState = liveState as Map<String, Any?>,
                metadata = metadata as Map<String, Any?>,
                tableCameraRev = tableCameraRev
            )
        }

        // The trailing Int passes mask to Kotlin's generated defaults constructor, which uses the
        // declared default for each argument whose bit is still set; the marker argument is passed
        // as null.
        val effectiveConstructor = constructorRef
            ?: MatchDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Map::class.java,
                Map::class.java,
                String::class.java,
                Int::class.javaPrimitiveType, // Defaults bit mask.
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        if (id == null) throw Util.missingProperty("id", "id", reader)
        if (status == null) throw Util.missingProperty("status", "status", reader)

        // Absent optional fields arrive here as null, and only their set mask bits make the
        // constructor replace them.
        return effectiveConstructor.newInstance(
            id,
            status,
            scoreSummary,
            winnerId,
            actualStart,
            liveState,
            metadata,
            tableCameraRev,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: MatchDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Every key is written for each value, including optional fields that are null.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("score_summary")
        nullableStringAdapter.toJson(writer, value_.scoreSummary)
        writer.name("winner_id")
        nullableStringAdapter.toJson(writer, value_.winnerId)
        writer.name("actual_start")
        nullableStringAdapter.toJson(writer, value_.actualStart)
        writer.name("live_state")
        mapOfStringNullableAnyAdapter.toJson(writer, value_.liveState)
        writer.name("metadata")
        mapOfStringNullableAnyAdapter.toJson(writer, value_.metadata)
        writer.name("table_camera_rev")
        nullableStringAdapter.toJson(writer, value_.tableCameraRev)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(MatchDto)")
    }
}
