/*
 * Converts HighlightsRequest to and from a JSON object with the keys highlights, referee_pin and
 * tournament_id. The clip list and the two strings are handled by adapters obtained from the
 * supplied Moshi. fromJson reads each key into a local and records in an int bitmask which
 * optional keys appeared. It then calls either the primary constructor or a reflected defaults
 * constructor that fills in the absent values. toJson writes all three keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import vn.bririnix.referee.data.local.HighlightClip

class HighlightsRequestJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightsRequest>() {
    /**
     * Option indexes 0, 1 and 2 match the when branches in fromJson, so reordering these names
     * means reordering those branches too.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("highlights", "referee_pin", "tournament_id")

    private val listOfHighlightClipAdapter: JsonAdapter<List<HighlightClip>> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, HighlightClip::class.java),
                    emptySet(),
                    "highlights"
            )

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "refereePin")

    /**
     * The defaults constructor is looked up on first need and then reused. Volatile makes the
     * stored reference visible across threads, and concurrent first calls may each look it up,
     * with the last write kept.
     */
    @Volatile private var constructorRef: Constructor<HighlightsRequest>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("HighlightsRequest").append(')') }

    override fun fromJson(reader: JsonReader): HighlightsRequest {
        var highlights: List<HighlightClip>? = null
        var refereePin: String? = null
        var tournamentId: String? = null
        // All bits start set. Bit 1 (value 2) is cleared when referee_pin appears and bit 2 (value
        // 4) when tournament_id appears, even if the value is null, so an explicit null overrides
        // the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options are dropped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                // A highlights key with a null value fails here, while an absent key is caught
                // after the loop by missingProperty.
                0 -> {
                    val _v = listOfHighlightClipAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("highlights", "highlights", reader)
                    }
                    highlights = _v
                }
                1 -> {
                    refereePin = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    tournamentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -7 has every bit set except 2 and 4, so both optional keys were present and no default
        // is needed.
        if (mask0 == -7) {
            if (highlights == null) {
                throw Util.missingProperty("highlights", "highlights", reader)
            }
            return HighlightsRequest(highlights, refereePin, tournamentId)
        } else {
            // Otherwise a key was absent. For example, JSON with only highlights and referee_pin
            // gives -1 and not 2 = -3, so bit 4 stays set and the constructor takes tournamentId's
            // default.
            val localConstructor: Constructor<HighlightsRequest> =
                this.constructorRef ?: HighlightsRequest::class.java.getDeclaredConstructor(
                        List::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            if (highlights == null) {
                throw Util.missingProperty("highlights", "highlights", reader)
            }
            // The trailing null fills the marker parameter of the synthetic defaults constructor.
            return localConstructor.newInstance(highlights, refereePin, tournamentId, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: HighlightsRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("highlights")
        listOfHighlightClipAdapter.toJson(writer, value_.highlights)
        writer.name("referee_pin")
        nullableStringAdapter.toJson(writer, value_.refereePin)
        writer.name("tournament_id")
        nullableStringAdapter.toJson(writer, value_.tournamentId)
        writer.endObject()
    }
}
