/*
 * Converts a RecSession to and from a JSON object through Moshi, handing each field to a typed
 * adapter taken from the Moshi instance when this adapter is built. fromJson accepts keys in any
 * order and matches them by their position in options. It records in a bitmask which fields that
 * have defaults were present. It then calls either the primary constructor or the Kotlin defaults
 * constructor, which is found by reflection once and kept in constructorRef. toJson writes all
 * eleven fields in a fixed order, and it skips unknown keys on read.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecSessionJsonAdapter(moshi: Moshi) : JsonAdapter<RecSession>() {
    @Volatile
    private var constructorRef: Constructor<RecSession>? = null

    /**
     * The position of each name here is the index that selectName returns and the bit that mask0
     * clears, so reordering this list means changing the when branches and the masks together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "matchId",
        "title",
        "p1",
        "p2",
        "startedMs",
        "endedMs",
        "segments",
        "markers",
        "clips",
        "pinned",
    )

    /**
     * This one adapter serves all five String fields: id, matchId, title, p1 and p2.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id",
    )

    /**
     * Shared by startedMs and endedMs. Because it is typed as boxed Long, a JSON null comes back
     * as null and is rejected with unexpectedNull.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "startedMs",
    )

    /**
     * Each list adapter hands element parsing to whatever adapter Moshi holds for RecSegment,
     * RecMarker or RecClip.
     */
    private val listOfRecSegmentAdapter: JsonAdapter<List<RecSegment>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RecSegment::class.java),
        emptySet(),
        "segments",
    )

    private val listOfRecMarkerAdapter: JsonAdapter<List<RecMarker>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RecMarker::class.java),
        emptySet(),
        "markers",
    )

    private val listOfRecClipAdapter: JsonAdapter<List<RecClip>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RecClip::class.java),
        emptySet(),
        "clips",
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "pinned",
    )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("RecSession").append(')')
    }

    override fun fromJson(reader: JsonReader): RecSession {
        // Starts with every bit set. Reading the key for parameter index i clears bit i: title
        // (index 2) ANDs with 0xfffffffb, which clears bit 2. id and matchId have no default, so
        // bits 0 and 1 are never cleared.
        var mask0 = -1

        // temporary local variables for each parameter
        var id: String? = null
        var matchId: String? = null
        var title: String? = null
        var p1: String? = null
        var p2: String? = null
        // Primitives start at zero or false. If their key is absent, their mask bit stays set and
        // the defaults constructor uses the declared default instead of this value.
        var startedMs: Long = 0
        var endedMs: Long = 0
        var segments: List<RecSegment>? = null
        var markers: List<RecMarker>? = null
        var clips: List<RecClip>? = null
        var pinned = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present id or matchId still rejects JSON null. An absent one is only caught
                // after the loop, by missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> matchId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("matchId", "matchId", reader)
                2 -> {
                    title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    p1 = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("p1", "p1", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    p2 = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("p2", "p2", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    startedMs = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startedMs", "startedMs", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    endedMs = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("endedMs", "endedMs", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    segments = listOfRecSegmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("segments", "segments", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    markers = listOfRecMarkerAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("markers", "markers", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    clips = listOfRecClipAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("clips", "clips", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    pinned = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("pinned", "pinned", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffff803 has bits 2 through 10 cleared, so all nine defaulted keys were read. Each of
        // their branches stored a non-null value, which is why the !! below cannot fail.
        if (mask0 == 0xfffff803.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return RecSession(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                matchId = matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                title = title!!,
                p1 = p1!!,
                p2 = p2!!,
                startedMs = startedMs,
                endedMs = endedMs,
                segments = segments!!,
                markers = markers!!,
                clips = clips!!,
                pinned = pinned,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RecSession> = this.constructorRef ?:
                RecSession::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    List::class.java, List::class.java, List::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The defaults constructor takes mask0 as an extra Int and uses the declared default
            // for every parameter whose bit is set, so null placeholders such as an unread title
            // are ignored. Example: JSON holding only id, matchId and title leaves mask0 =
            // 0xfffffffb. That value is not 0xfffff803, so this path runs, and p1 becomes "" while
            // segments becomes an empty list.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                matchId ?: throw Util.missingProperty("matchId", "matchId", reader),
                title,
                p1,
                p2,
                startedMs,
                endedMs,
                segments,
                markers,
                clips,
                pinned,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * Every field is written even when it equals its default, so the output always has all eleven
     * keys. Derived values such as durMs, bytes, firstMs and lastMs are not written, because
     * RecSession recomputes them from segments.
     */
    override fun toJson(writer: JsonWriter, value_: RecSession?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("p1")
        stringAdapter.toJson(writer, value_.p1)
        writer.name("p2")
        stringAdapter.toJson(writer, value_.p2)
        writer.name("startedMs")
        longAdapter.toJson(writer, value_.startedMs)
        writer.name("endedMs")
        longAdapter.toJson(writer, value_.endedMs)
        writer.name("segments")
        listOfRecSegmentAdapter.toJson(writer, value_.segments)
        writer.name("markers")
        listOfRecMarkerAdapter.toJson(writer, value_.markers)
        writer.name("clips")
        listOfRecClipAdapter.toJson(writer, value_.clips)
        writer.name("pinned")
        booleanAdapter.toJson(writer, value_.pinned)
        writer.endObject()
    }
}
