/*
 * Converts PinVerifyRequest to and from a JSON object with the keys pin and tournament_id, using
 * one String adapter for both. Both properties are required, so no default mask or reflection is
 * needed. Reading ignores unknown keys and fails on a missing or null value for either key.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PinVerifyRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PinVerifyRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("pin", "tournament_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "pin")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PinVerifyRequest").append(')')
    }

  override fun fromJson(reader: JsonReader): PinVerifyRequest {
    var pin: String? = null
    var tournamentId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          pin = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("pin", "pin", reader)
        }
        1 -> {
          tournamentId = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tournamentId", "tournament_id", reader)
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // These checks run after endObject, so the whole object is consumed first; a missing pin is
    // reported before a missing tournament_id.
    if (pin == null) {
      throw Util.missingProperty("pin", "pin", reader)
    } else if (tournamentId == null) {
      throw Util.missingProperty("tournamentId", "tournament_id", reader)
    }

    return PinVerifyRequest(
      pin = pin,
      tournamentId = tournamentId
    )
  }

  /**
   * A null value throws instead of writing JSON null, so callers that need null output must wrap
   * the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: PinVerifyRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pin")
    stringAdapter.toJson(writer, value.pin)
    writer.name("tournament_id")
    stringAdapter.toJson(writer, value.tournamentId)
    writer.endObject()
  }
}
