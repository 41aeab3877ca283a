/*
 * Converts FriendlyCreateRequest to and from JSON with Moshi, mapping snake_case keys such as
 * target_points onto the Kotlin properties. fromJson matches each key by its index in options and
 * reads it through one of three delegate adapters into a local variable. For every property that
 * has a constructor default, it also clears a bit in mask. When the object closes, a mask showing
 * every defaulted property present goes straight to the primary constructor; otherwise a
 * reflective defaults constructor, looked up once and cached in constructorRef, receives the mask
 * so the class fills in what was absent. toJson writes all fifteen keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FriendlyCreateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FriendlyCreateRequest>() {

    /**
     * Each key's position here is the index selectName returns, so the when branches in fromJson
     * must keep the same numbering; for example, target_points is index 11.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "club", "pin", "player1", "player2", "discipline", "player1b", "player2b",
        "player3", "player4", "player5", "player6", "target_points", "target_points_2",
        "shot_clock_seconds", "innings_limit",
    )

    /**
     * Serves the strings that may not be null; fromJson checks each result and turns a JSON null
     * into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "club")
    /**
     * Serves the optional player fields, where a JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "player1b")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "targetPoints")

    @Volatile
    private var constructorRef: Constructor<FriendlyCreateRequest>? = null

    override fun fromJson(reader: JsonReader): FriendlyCreateRequest {
        var club: String? = null
        var pin: String? = null
        var player1: String? = null
        var player2: String? = null
        var discipline: String? = null
        var player1b: String? = null
        var player2b: String? = null
        var player3: String? = null
        var player4: String? = null
        var player5: String? = null
        var player6: String? = null
        // Zero is only a placeholder: for a defaulted property that was absent, the bit stays set
        // in mask, and the defaults constructor uses the class default instead of the passed zero.
        var targetPoints: Int? = 0
        var targetPoints2: Int? = 0
        var shotClockSeconds: Int? = 0
        var inningsLimit: Int? = 0

        // All bits start set; bits 4 (0x10) through 14 (0x4000) stand for discipline through
        // innings_limit, and each is cleared when that key is read. Bits 0 to 3 are never cleared,
        // so club, pin, player1 and player2 are checked separately.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for an unknown key; a key seen
            // twice is read twice and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    club = stringAdapter.fromJson(reader)
                    // A key that is present with a JSON null fails here with unexpectedNull,
                    // whereas a key that never appears fails later with missingProperty.
                    if (club == null) {
                        throw Util.unexpectedNull("club", "club", reader)
                    }
                }
                1 -> {
                    pin = stringAdapter.fromJson(reader)
                    if (pin == null) {
                        throw Util.unexpectedNull("pin", "pin", reader)
                    }
                }
                2 -> {
                    player1 = stringAdapter.fromJson(reader)
                    if (player1 == null) {
                        throw Util.unexpectedNull("player1", "player1", reader)
                    }
                }
                3 -> {
                    player2 = stringAdapter.fromJson(reader)
                    if (player2 == null) {
                        throw Util.unexpectedNull("player2", "player2", reader)
                    }
                }
                4 -> {
                    discipline = stringAdapter.fromJson(reader)
                    if (discipline == null) {
                        throw Util.unexpectedNull("discipline", "discipline", reader)
                    }
                    // The bit is cleared only after the null check, so a cleared bit means a
                    // non-null value was read.
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    player1b = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    player2b = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    player3 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    player4 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    player5 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    player6 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    targetPoints = intAdapter.fromJson(reader)
                    if (targetPoints == null) {
                        throw Util.unexpectedNull("targetPoints", "target_points", reader)
                    }
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    targetPoints2 = intAdapter.fromJson(reader)
                    if (targetPoints2 == null) {
                        throw Util.unexpectedNull("targetPoints2", "target_points_2", reader)
                    }
                    mask = mask and 0x1000.inv()
                }
                13 -> {
                    shotClockSeconds = intAdapter.fromJson(reader)
                    if (shotClockSeconds == null) {
                        throw Util.unexpectedNull("shotClockSeconds", "shot_clock_seconds", reader)
                    }
                    mask = mask and 0x2000.inv()
                }
                14 -> {
                    inningsLimit = intAdapter.fromJson(reader)
                    if (inningsLimit == null) {
                        throw Util.unexpectedNull("inningsLimit", "innings_limit", reader)
                    }
                    mask = mask and 0x4000.inv()
                }
                -1 -> {
                    // Keys not listed in options are skipped together with their values, whatever
                    // their shape, rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -0x7ff1 equals 0x7ff0.inv(), that is, bits 4 to 14 are all cleared, so every defaulted
        // property was present and the constructor can be called without reflection. Example: JSON
        // lacking only innings_limit leaves 0x4000 set, giving a mask of -0x3ff1, so the
        // reflective path runs instead.
        if (mask == -0x7ff1) {
            if (club == null) {
                throw Util.missingProperty("club", "club", reader)
            }
            if (pin == null) {
                throw Util.missingProperty("pin", "pin", reader)
            }
            if (player1 == null) {
                throw Util.missingProperty("player1", "player1", reader)
            }
            if (player2 == null) {
                throw Util.missingProperty("player2", "player2", reader)
            }
            // The cast and the !! operators hold because each of these fields has its bit cleared
            // only after a non-null value was read.
            return FriendlyCreateRequest(
                club = club,
                pin = pin,
                player1 = player1,
                player2 = player2,
                discipline = discipline as String,
                player1b = player1b,
                player2b = player2b,
                player3 = player3,
                player4 = player4,
                player5 = player5,
                player6 = player6,
                targetPoints = targetPoints!!,
                targetPoints2 = targetPoints2!!,
                shotClockSeconds = shotClockSeconds!!,
                inningsLimit = inningsLimit!!,
            )
        }

        // Reached when at least one defaulted key was absent; the constructor lookup happens only
        // on the first such call.
        var local = constructorRef
        if (local == null) {
            // The defaults constructor takes the fifteen property values, then the int mask, then
            // a DefaultConstructorMarker slot; getDeclaredConstructor throws NoSuchMethodException
            // if this list stops matching the class's parameters.
            local = FriendlyCreateRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = local
        }
        // The four required strings have no mask bit, so their absence must be caught explicitly
        // before the reflective call.
        if (club == null) {
            throw Util.missingProperty("club", "club", reader)
        }
        if (pin == null) {
            throw Util.missingProperty("pin", "pin", reader)
        }
        if (player1 == null) {
            throw Util.missingProperty("player1", "player1", reader)
        }
        if (player2 == null) {
            throw Util.missingProperty("player2", "player2", reader)
        }
        // Bits still set in mask tell the constructor which arguments to replace with defaults;
        // the trailing null fills the marker parameter.
        return local.newInstance(
            club,
            pin,
            player1,
            player2,
            discipline,
            player1b,
            player2b,
            player3,
            player4,
            player5,
            player6,
            targetPoints,
            targetPoints2,
            shotClockSeconds,
            inningsLimit,
            mask,
            null,
        )
    }

    /**
     * Every key is written in a fixed order; null optional players go through
     * nullableStringAdapter, and the writer's serializeNulls setting decides whether they appear
     * in the output.
     */
    override fun toJson(writer: JsonWriter, value_: FriendlyCreateRequest?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        writer.beginObject()
        writer.name("club")
        stringAdapter.toJson(writer, value_.club)
        writer.name("pin")
        stringAdapter.toJson(writer, value_.pin)
        writer.name("player1")
        stringAdapter.toJson(writer, value_.player1)
        writer.name("player2")
        stringAdapter.toJson(writer, value_.player2)
        writer.name("discipline")
        stringAdapter.toJson(writer, value_.discipline)
        writer.name("player1b")
        nullableStringAdapter.toJson(writer, value_.player1b)
        writer.name("player2b")
        nullableStringAdapter.toJson(writer, value_.player2b)
        writer.name("player3")
        nullableStringAdapter.toJson(writer, value_.player3)
        writer.name("player4")
        nullableStringAdapter.toJson(writer, value_.player4)
        writer.name("player5")
        nullableStringAdapter.toJson(writer, value_.player5)
        writer.name("player6")
        nullableStringAdapter.toJson(writer, value_.player6)
        writer.name("target_points")
        intAdapter.toJson(writer, value_.targetPoints)
        writer.name("target_points_2")
        intAdapter.toJson(writer, value_.targetPoints2)
        writer.name("shot_clock_seconds")
        intAdapter.toJson(writer, value_.shotClockSeconds)
        writer.name("innings_limit")
        intAdapter.toJson(writer, value_.inningsLimit)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FriendlyCreateRequest)"
}
