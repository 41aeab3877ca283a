/*
 * Converts EventDto to and from a JSON object with the keys id, event_type, data and created_at
 * using Moshi. fromJson reads the keys in any order, skips unknown ones and records in a bit mask
 * whether data and created_at were present. toJson always writes all four keys.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventDtoJsonAdapter(moshi: Moshi) : JsonAdapter<EventDto>() {
  /**
   * selectName returns the index in this list, so the when branches 0 to 3 depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "event_type", "data",
      "created_at")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "data")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "createdAt")

  /**
   * The constructor is cached after the first lookup. If two threads miss at the same time, both
   * look it up and one write wins.
   */
  @Volatile
  private var constructorRef: Constructor<EventDto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("EventDto").append(')') }

  override fun fromJson(reader: JsonReader): EventDto {
    var id: String? = null
    var eventType: String? = null
    var data_: Map<String, Any?>? = null
    var createdAt: String? = null
    // All bits start set. Bit 2 is cleared when data is read and bit 3 when created_at is read, so
    // any bit still set marks an argument the JSON lacked.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
        1 -> eventType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventType",
            "event_type", reader)
        2 -> {
          data_ = mapOfStringNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // An explicit JSON null still counts as present: createdAt becomes null and bit 3 is
          // cleared.
          createdAt = nullableStringAdapter.fromJson(reader) 
          mask0 = (mask0 and 0xfffffff7.toInt())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this value only when both data and created_at were read. data_!! holds
    // because bit 2 is cleared only after a non-null read.
    if (mask0 == 0xfffffff3.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return EventDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        eventType = eventType ?: throw Util.missingProperty("eventType", "event_type",
            reader),
        data =
          data_!!
,
        createdAt = createdAt
      )
    } else {
      // If created_at is absent, the mask is 0xfffffffb. The defaults constructor then uses the
      // mask to fill in the missing arguments.
      val localConstructor = this.constructorRef ?:
          EventDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Map::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          eventType ?: throw Util.missingProperty("eventType", "event_type", reader),
          data_,
          createdAt,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: EventDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("event_type")
    stringAdapter.toJson(writer, value_.eventType)
    writer.name("data")
    mapOfStringNullableAnyAdapter.toJson(writer, value_.data)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
