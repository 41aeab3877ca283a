/*
 * Converts SavedClip to and from JSON objects through Moshi, using one shared adapter per value
 * type. Reading matches each name against a fixed option list and records in a bitmask which
 * defaulted properties were present. It then builds the clip with its plain constructor when all
 * of them appeared, or otherwise reflectively through the defaults constructor, which is looked up
 * once and cached. Writing always emits all eleven properties in the declared order.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SavedClipJsonAdapter(moshi: Moshi) : JsonAdapter<SavedClip>() {
    /**
     * selectName returns option indexes 0 to 10, and the when branches in fromJson switch on them,
     * so this order must match theirs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "sessionId",
        "matchId",
        "title",
        "fromMs",
        "toMs",
        "createdMs",
        "file",
        "bytes",
        "pinned",
        "downloads",
    )

    /**
     * One adapter per value type is shared by all properties of that type; for example,
     * stringAdapter reads id, sessionId, matchId, title and file.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "fromMs")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "pinned")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "downloads")

    /**
     * Caches the reflective defaults constructor after its first lookup; the volatile write makes
     * it visible to other threads, and racing first calls at most repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SavedClip>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("SavedClip").append(')')
    }

    /**
     * Reads one JSON object: id and sessionId are required, unknown names are skipped, and a name
     * given twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): SavedClip {
        var id: String? = null
        var sessionId: String? = null
        var matchId: String? = null
        var title: String? = null
        var fromMs: Long? = 0L
        var toMs: Long? = 0L
        var createdMs: Long? = 0L
        var file: String? = null
        var bytes: Long? = 0L
        var pinned: Boolean? = false
        var downloads: Int? = 0
        // Starts with every bit set; bits 0 and 1 (id, sessionId) are never cleared, and each of
        // bits 2 to 10 is cleared when the property at that option index is read.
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
                    // An explicit JSON null throws unexpectedNull here, while an absent id is only
                    // detected after the object ends.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                    sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                        "sessionId", reader)
                }
                2 -> {
                    matchId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("matchId",
                        "matchId", reader)
                    // Clears bit 2 (0xfffffffb), marking matchId as supplied so its default is not
                    // used; the branches below clear bits 3 to 10 the same way.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    fromMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromMs",
                        "fromMs", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    toMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toMs", "toMs",
                        reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    createdMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdMs",
                        "createdMs", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    file = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("file_",
                        "file", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    bytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bytes",
                        "bytes", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    pinned = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pinned",
                        "pinned", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    downloads = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("downloads",
                        "downloads", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffff803 keeps only bits 0, 1 and 11 and up set, which holds only when all nine
        // defaulted properties were read. Example: an object with just id, sessionId and title
        // leaves mask0 at 0xfffffff7, so the reflective branch runs.
        if (mask0 == 0xfffff803.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SavedClip(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId",
                    reader),
                matchId = matchId!!,
                title = title!!,
                fromMs = fromMs!!,
                toMs = toMs!!,
                createdMs = createdMs!!,
                file = file!!,
                bytes = bytes!!,
                pinned = pinned!!,
                downloads = downloads!!,
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: SavedClip::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, String::class.java, Long::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Passes mask0 and a null marker after the eleven values; each bit still set makes the
            // constructor use that parameter's declared default, so preset locals such as 0L for
            // unread properties are ignored.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
                matchId,
                title,
                fromMs,
                toMs,
                createdMs,
                file,
                bytes,
                pinned,
                downloads,
                mask0,
                null,
            )
        }
    }

    /**
     * Throws on a null clip instead of writing JSON null; callers wanting nulls wrap this adapter
     * with nullSafe, as the message says. Every property is written, including ones still at their
     * defaults.
     */
    override fun toJson(writer: JsonWriter, value_: SavedClip?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("matchId")
        stringAdapter.toJson(writer, value_.matchId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("fromMs")
        longAdapter.toJson(writer, value_.fromMs)
        writer.name("toMs")
        longAdapter.toJson(writer, value_.toMs)
        writer.name("createdMs")
        longAdapter.toJson(writer, value_.createdMs)
        writer.name("file")
        stringAdapter.toJson(writer, value_.file)
        writer.name("bytes")
        longAdapter.toJson(writer, value_.bytes)
        writer.name("pinned")
        booleanAdapter.toJson(writer, value_.pinned)
        writer.name("downloads")
        intAdapter.toJson(writer, value_.downloads)
        writer.endObject()
    }
}
