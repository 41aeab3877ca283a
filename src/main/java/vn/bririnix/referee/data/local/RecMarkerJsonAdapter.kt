/*
 * Converts RecMarker to and from JSON, where atMs, type and label are required and non-null and
 * notes may be absent or null. notes is tracked with a bit mask so that an absent key lets the
 * data class default apply. When notes was seen, the public constructor is called. Otherwise a
 * reflective call to the synthetic defaults constructor passes the mask, which tells it which
 * parameter to default.
 */
package vn.bririnix.referee.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unchecked_cast", "DEPRECATION", "UNUSED_ANONYMOUS_PARAMETER")
public class RecMarkerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecMarker>() {
  private val options: JsonReader.Options = JsonReader.Options.of("atMs", "type", "label", "notes")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "atMs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "notes")

  @Volatile
  private var constructorRef: Constructor<RecMarker>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RecMarker").append(')') }

  override fun fromJson(reader: JsonReader): RecMarker {
    var atMs: Long? = null
    var type: String? = null
    var label: String? = null
    var notes: String? = null
    // Each set bit marks a parameter still to be defaulted. Starting at -1 sets every bit, and
    // only bit 3 (notes, the fourth parameter) is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> atMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("atMs", "atMs",
            reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        3 -> {
          notes = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null counts as
          // given: -1 and 0xfffffff7 yields 0xfffffff7 (-9).
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RecMarker(
          atMs = atMs ?: throw Util.missingProperty("atMs", "atMs", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          notes = notes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val constructor = this.constructorRef ?: RecMarker::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the constructor parameters, then the mask, then null for the marker
      // parameter. With notes absent, mask0 is still -1 and the constructor substitutes the
      // default.
      return constructor.newInstance(
          atMs ?: throw Util.missingProperty("atMs", "atMs", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          label ?: throw Util.missingProperty("label", "label", reader),
          notes,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecMarker?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("atMs")
    longAdapter.toJson(writer, value_.atMs)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    // The notes name is always written. Whether a null value actually appears follows the writer's
    // serializeNulls setting.
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.endObject()
  }
}
