/*
 * Converts RecClip values to and from JSON objects with the keys id, fromMs, toMs, trigger and
 * label. One String adapter serves the three text keys and one long adapter serves the two time
 * keys. Reading matches each key against a fixed options table and fills one local slot per field.
 * The clip is built only after the closing brace, so every key must be present and none may be
 * null.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unchecked_cast", "DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
public class RecClipJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecClip>() {
  /**
   * Index order here fixes the branch numbers in fromJson (0 is id through 4 is label), so
   * reordering these names means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "fromMs", "toMs", "trigger",
      "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
      "fromMs")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("RecClip").append(')') }

  override fun fromJson(reader: JsonReader): RecClip {
    var id: String? = null
    var fromMs: Long? = null
    var toMs: Long? = null
    var trigger: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. -1 means the name matched no option and has
      // not been consumed, so skipName must come before skipValue.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> fromMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromMs", "fromMs",
            reader)
        2 -> toMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("toMs", "toMs",
            reader)
        3 -> trigger = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trigger",
            "trigger", reader)
        4 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are reported only here, after endObject, and the error names the first absent
    // field in constructor order.
    return RecClip(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        fromMs = fromMs ?: throw Util.missingProperty("fromMs", "fromMs", reader),
        toMs = toMs ?: throw Util.missingProperty("toMs", "toMs", reader),
        trigger = trigger ?: throw Util.missingProperty("trigger", "trigger", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecClip?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("fromMs")
    longAdapter.toJson(writer, value_.fromMs)
    writer.name("toMs")
    longAdapter.toJson(writer, value_.toMs)
    writer.name("trigger")
    stringAdapter.toJson(writer, value_.trigger)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
