/*
 * Converts RenameRequest objects to and from JSON objects with the keys slot, name, referee_pin
 * and tournament_id, handing each value to an adapter obtained from the Moshi instance passed in.
 * fromJson reads keys in any order into local variables and records in a bit mask which of the two
 * optional fields appeared. It then builds the object through the ordinary constructor, or through
 * the Kotlin defaults constructor found by reflection and cached in constructorRef when an
 * optional field is absent. toJson writes all four keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RenameRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RenameRequest>() {
    /**
     * The position of each name in this list is the index that selectName returns, so the order
     * must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("slot", "name", "referee_pin",
            "tournament_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "slot")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "refereePin")

    /**
     * Filled in the first time a read needs the defaults constructor and reused afterwards;
     * volatile so a reference cached on one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<RenameRequest>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RenameRequest").append(')') }

    override fun fromJson(reader: JsonReader): RenameRequest {
        var slot: Int? = null
        var name: String? = null
        var refereePin: String? = null
        var tournamentId: String? = null
        // Bit i set means constructor parameter i should take its default; all bits start set, and
        // reading a key clears bit 2 (refereePin) or bit 3 (tournamentId).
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
                    // An explicit JSON null for slot fails here with unexpectedNull, while a
                    // missing slot key fails only after the loop with missingProperty.
                    if (slot == null) {
                        throw Util.unexpectedNull("slot", "slot", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    refereePin = nullableStringAdapter.fromJson(reader)
                    // Unlike slot and name, an explicit null is accepted here and still clears the
                    // bit, so the field gets null rather than its default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    tournamentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with bits 2 and 3 cleared, reached only when both optional keys were
        // read. Example: a body with only slot, name and referee_pin leaves mask0 at 0xfffffffb,
        // so the reflective path runs and tournamentId takes its default. A repeated key simply
        // overwrites the earlier value.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are present.
            return RenameRequest(
                slot = slot ?: throw Util.missingProperty("slot", "slot", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                refereePin = refereePin,
                tournamentId = tournamentId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    RenameRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                slot ?: throw Util.missingProperty("slot", "slot", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                refereePin,
                tournamentId,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RenameRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slot")
        intAdapter.toJson(writer, value_.slot)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("referee_pin")
        nullableStringAdapter.toJson(writer, value_.refereePin)
        writer.name("tournament_id")
        nullableStringAdapter.toJson(writer, value_.tournamentId)
        writer.endObject()
    }
}
