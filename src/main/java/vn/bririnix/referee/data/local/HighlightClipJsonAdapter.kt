/*
 * Converts a HighlightClip to and from a JSON object with twelve named keys, using value adapters
 * fetched once from the given Moshi instance. fromJson reads the keys in any order into locals and
 * tracks, in a bit mask, which defaulted fields were present. It then calls the primary
 * constructor if all five defaulted fields were present. Otherwise it calls the Kotlin defaults
 * constructor through reflection and caches it in constructorRef. toJson writes every field in
 * declaration order, so a written clip reads back with the same values.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class HighlightClipJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HighlightClip>() {
    /**
     * selectName returns a key's index in this list, so the case numbers in fromJson depend on
     * this exact order, which also matches the constructor's parameter order used by the mask
     * bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "matchId", "atSec",
        "preSec", "postSec", "trigger", "label", "athleteName", "p1", "p2", "innings",
        "createdAtMs")

    /**
     * One instance is shared by the required String fields id, matchId, trigger and label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Shared by atSec, preSec, postSec, p1, p2 and innings.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "atSec")

    /**
     * Kept apart from stringAdapter so that athleteName alone may hold JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "athleteName")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createdAtMs")

    /**
     * Filled on the first reflective build and reused after that; volatile so a value stored by
     * one thread is seen by others.
     */
    @Volatile
    private var constructorRef: Constructor<HighlightClip>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("HighlightClip").append(')') }

    override fun fromJson(reader: JsonReader): HighlightClip {
        // Required fields start as null so that an absent key can be detected after the loop;
        // defaulted fields start at the class's own default values.
        var id: String? = null
        var matchId: String? = null
        var atSec: Int? = null
        var preSec: Int? = null
        var postSec: Int? = null
        var trigger: String? = null
        var label: String? = null
        var athleteName: String? = null
        var p1: Int = 0
        var p2: Int = 0
        var innings: Int = 0
        var createdAtMs: Long = 0L
        // Bit i stands for constructor parameter i. All bits start set, and bits 7 to 11
        // (athleteName through createdAtMs) are cleared as each of those keys is read.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped. If a key appears twice, the later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null in a required or non-null field throws at once; an
                    // absent key is only caught after endObject.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    matchId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("matchId", "matchId", reader)
                }
                2 -> {
                    atSec = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("atSec", "atSec", reader)
                }
                3 -> {
                    preSec = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("preSec", "preSec", reader)
                }
                4 -> {
                    postSec = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("postSec", "postSec", reader)
                }
                5 -> {
                    trigger = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("trigger", "trigger", reader)
                }
                6 -> {
                    label = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("label", "label", reader)
                }
                7 -> {
                    athleteName = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // kept rather than replaced by the default.
                    mask0 = mask0 and 0xFFFFFF7F.toInt()
                }
                8 -> {
                    p1 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p1", "p1",
                            reader)
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }
                9 -> {
                    p2 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("p2", "p2",
                            reader)
                    mask0 = mask0 and 0xFFFFFDFF.toInt()
                }
                10 -> {
                    innings = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("innings",
                            "innings", reader)
                    mask0 = mask0 and 0xFFFFFBFF.toInt()
                }
                11 -> {
                    createdAtMs = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("createdAtMs", "createdAtMs", reader)
                    mask0 = mask0 and 0xFFFFF7FF.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFF07F is the start value with only bits 7 to 11 cleared. Example: JSON without p2
        // clears bits 7, 8, 10 and 11 but leaves bit 9 set. The mask then differs from this value,
        // the reflective branch runs, and p2 takes its declared default.
        if (mask0 == 0xFFFFF07F.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return HighlightClip(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                atSec = atSec ?: throw Util.missingProperty("atSec", "atSec", reader),
                preSec = preSec ?: throw Util.missingProperty("preSec", "preSec", reader),
                postSec = postSec ?: throw Util.missingProperty("postSec", "postSec", reader),
                trigger = trigger ?: throw Util.missingProperty("trigger", "trigger", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                athleteName = athleteName,
                p1 = p1,
                p2 = p2,
                innings = innings,
                createdAtMs = createdAtMs
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<HighlightClip> = this.constructorRef ?:
                HighlightClip::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Each bit still set among 7 to 11 makes the constructor use that parameter's declared
            // default, and the trailing null fills the marker parameter. Missing required keys
            // still throw missingProperty before the call.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                atSec ?: throw Util.missingProperty("atSec", "atSec", reader),
                preSec ?: throw Util.missingProperty("preSec", "preSec", reader),
                postSec ?: throw Util.missingProperty("postSec", "postSec", reader),
                trigger ?: throw Util.missingProperty("trigger", "trigger", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                athleteName,
                p1,
                p2,
                innings,
                createdAtMs,
                mask0,
                null
            )
        }
    }

    /**
     * Every key is always written, including athleteName as JSON null and numeric fields left at
     * their defaults, so fromJson on the output always takes the direct-constructor branch.
     */
    override fun toJson(writer: JsonWriter, value_: HighlightClip?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("atSec")
        intAdapter.toJson(writer, value_.atSec)
        writer.name("preSec")
        intAdapter.toJson(writer, value_.preSec)
        writer.name("postSec")
        intAdapter.toJson(writer, value_.postSec)
        writer.name("trigger")
        stringAdapter.toJson(writer, value_.trigger)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("athleteName")
        nullableStringAdapter.toJson(writer, value_.athleteName)
        writer.name("p1")
        intAdapter.toJson(writer, value_.p1)
        writer.name("p2")
        intAdapter.toJson(writer, value_.p2)
        writer.name("innings")
        intAdapter.toJson(writer, value_.innings)
        writer.name("createdAtMs")
        longAdapter.toJson(writer, value_.createdAtMs)
        writer.endObject()
    }
}
