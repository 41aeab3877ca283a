/*
 * Converts RecSegment to and from a JSON object with the keys file, startMs, durMs and bytes. A
 * String adapter handles file, and a single long adapter is shared by the three numeric keys.
 * fromJson collects each key into a local slot, skips unknown keys, and builds the segment once
 * the object closes, so all four keys must be present and non-null. toJson writes them back in the
 * same order.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unchecked_cast", "DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
public class RecSegmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecSegment>() {
  private val options: JsonReader.Options = JsonReader.Options.of("file", "startMs", "durMs",
      "bytes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "file")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "startMs")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RecSegment").append(')') }

  override fun fromJson(reader: JsonReader): RecSegment {
    // The local is named file_, and error messages report file_ as the property name and file as
    // the JSON key.
    var file_: String? = null
    var startMs: Long? = null
    var durMs: Long? = null
    var bytes: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Branch numbers are positions in options (0 file, 1 startMs, 2 durMs, 3 bytes), and a
      // repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> file_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("file_", "file",
            reader)
        1 -> startMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startMs",
            "startMs", reader)
        2 -> durMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durMs", "durMs",
            reader)
        3 -> bytes = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bytes", "bytes",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is checked only after endObject, so a missing key fails after the whole object has
    // been consumed.
    return RecSegment(
        file = file_ ?: throw Util.missingProperty("file_", "file", reader),
        startMs = startMs ?: throw Util.missingProperty("startMs", "startMs", reader),
        durMs = durMs ?: throw Util.missingProperty("durMs", "durMs", reader),
        bytes = bytes ?: throw Util.missingProperty("bytes", "bytes", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecSegment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("file")
    stringAdapter.toJson(writer, value_.file)
    writer.name("startMs")
    longAdapter.toJson(writer, value_.startMs)
    writer.name("durMs")
    longAdapter.toJson(writer, value_.durMs)
    writer.name("bytes")
    longAdapter.toJson(writer, value_.bytes)
    writer.endObject()
  }
}
