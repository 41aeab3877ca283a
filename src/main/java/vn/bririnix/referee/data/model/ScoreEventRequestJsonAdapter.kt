/*
 * Converts ScoreEventRequest to and from JSON, mapping each property to the key named in its Json
 * annotation and delegating values to adapters obtained from the Moshi instance passed in.
 * fromJson collects keys in any order, requires slot and event_type, and records in mask0 which of
 * the six defaulted properties were read. When all six appeared it calls the normal constructor.
 * Otherwise it calls the Kotlin defaults constructor, looked up by reflection once and cached in
 * constructorRef, so absent properties take the defaults declared on ScoreEventRequest. toJson
 * writes all eight keys in declaration order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScoreEventRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ScoreEventRequest>() {
    /**
     * The index of each name here is what selectName returns and must line up with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("slot", "event_type", "points",
            "data", "live_state", "referee_pin", "tournament_id", "winner_slot")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "slot")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "eventType")

    /**
     * Both map adapters are built for the same Map<String, Any> type; the difference in
     * nullability only decides whether fromJson rejects a null.
     */
    private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "data")

    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "liveState")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "refereePin")

    /**
     * Built from the boxed Integer type, unlike intAdapter, which uses the primitive int type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "winnerSlot")

    @Volatile
    private var constructorRef: Constructor<ScoreEventRequest>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ScoreEventRequest").append(')') }

    override fun fromJson(reader: JsonReader): ScoreEventRequest {
        var slot: Int? = null
        var eventType: String? = null
        // Starts at 0 rather than null; if the key is absent this 0 is passed to the defaults
        // constructor, but the set bit 2 makes it use the declared default instead.
        var points: Int? = 0
        var data: Map<String, Any?>? = null
        var liveState: Map<String, Any?>? = null
        var refereePin: String? = null
        var tournamentId: String? = null
        var winnerSlot: Int? = null
        // Bits 2 to 7 stand for points, data, liveState, refereePin, tournamentId and winnerSlot,
        // the constructor positions that have defaults; reading a key clears its bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    slot = intAdapter.fromJson(reader)
                    if (slot == null) {
                        throw Util.unexpectedNull("slot", "slot", reader)
                    }
                }
                1 -> {
                    eventType = stringAdapter.fromJson(reader)
                    if (eventType == null) {
                        throw Util.unexpectedNull("eventType", "event_type", reader)
                    }
                }
                2 -> {
                    points = intAdapter.fromJson(reader)
                    // An explicit null is rejected for points and for data even though both have
                    // defaults; only a missing key yields the default.
                    if (points == null) {
                        throw Util.unexpectedNull("points", "points", reader)
                    }
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    data = mapOfStringNullableAnyAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // A JSON null is kept as null and still clears the bit, which gives the same
                    // result as the declared default of null.
                    liveState = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    refereePin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    tournamentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    winnerSlot = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff03 has bits 2 to 7 cleared, so it matches only when all six optional keys were
        // read; points and data cannot be null then, because their bits are cleared only after
        // their null checks pass. Example: a body with slot, event_type and points only gives
        // 0xfffffffb, so the reflective path fills data with emptyMap() and the rest with null.
        if (mask0 == 0xffffff03.toInt()) {
            // All parameters with defaults are present.
            return ScoreEventRequest(
                slot = slot ?: throw Util.missingProperty("slot", "slot", reader),
                eventType = eventType ?: throw Util.missingProperty("eventType", "event_type",
                        reader),
                points = points!!,
                data = data!!,
                liveState = liveState,
                refereePin = refereePin,
                tournamentId = tournamentId,
                winnerSlot = winnerSlot
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    ScoreEventRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Map::class.java, Map::class.java,
                    String::class.java, String::class.java, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Arguments follow the constructor's parameter order and end with the mask and a null
            // marker; the types given to getDeclaredConstructor above must list this same order,
            // with winnerSlot as the boxed Integer type because it is nullable.
            return localConstructor.newInstance(
                slot ?: throw Util.missingProperty("slot", "slot", reader),
                eventType ?: throw Util.missingProperty("eventType", "event_type", reader),
                points,
                data,
                liveState,
                refereePin,
                tournamentId,
                winnerSlot,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ScoreEventRequest?) {
        // Wrapping with nullSafe is left to the caller; null values of nullable properties still
        // go through their adapters, and whether they appear as JSON null depends on the writer's
        // serializeNulls setting.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slot")
        intAdapter.toJson(writer, value_.slot)
        writer.name("event_type")
        stringAdapter.toJson(writer, value_.eventType)
        writer.name("points")
        intAdapter.toJson(writer, value_.points)
        writer.name("data")
        mapOfStringNullableAnyAdapter.toJson(writer, value_.data)
        writer.name("live_state")
        nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.liveState)
        writer.name("referee_pin")
        nullableStringAdapter.toJson(writer, value_.refereePin)
        writer.name("tournament_id")
        nullableStringAdapter.toJson(writer, value_.tournamentId)
        writer.name("winner_slot")
        nullableIntAdapter.toJson(writer, value_.winnerSlot)
        writer.endObject()
    }
}
