/*
 * Converts TournamentDto to and from a JSON object with keys id, name and sport_slug. fromJson
 * matches keys by index, marks in a bit mask which defaulted parameters were read, and then calls
 * either the plain constructor or a defaults constructor found by reflection and kept in
 * constructorRef. toJson writes the three keys back in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TournamentDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TournamentDto>() {
  /**
   * selectName returns 0, 1 or 2 in this order, so the when branches in fromJson must change with
   * it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "sport_slug")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Volatile so a constructor cached by one thread is seen by the others; threads that race here
   * only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TournamentDto>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TournamentDto").append(')') }

  override fun fromJson(reader: JsonReader): TournamentDto {
    var id: String? = null
    var name: String? = null
    var sportSlug: String? = null
    // Bit i stands for constructor parameter i, and a cleared bit means that key was read. Only
    // name (0x2) and sportSlug (0x4) have defaults, so id has no bit. A repeated key overwrites
    // the value and leaves its bit cleared.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = stringAdapter.fromJson(reader)
          // A JSON null for id is rejected here, while a missing id is only caught after the loop.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x2.inv()
        }
        2 -> {
          sportSlug = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x4.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff9 is -1 with bits 1 and 2 cleared, so both name and sport_slug were present. With
    // only id and name the mask is 0xfffffffd, so the else branch runs and the set bit 2 makes the
    // defaults constructor use sportSlug's default.
    if (_mask0 == 0xfffffff9.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      return TournamentDto(
        id,
        name,
        sportSlug
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TournamentDto> = this.constructorRef ?:
          TournamentDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      return localConstructor.newInstance(
          id,
          name,
          sportSlug,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TournamentDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("sport_slug")
    nullableStringAdapter.toJson(writer, value_.sportSlug)
    writer.endObject()
  }
}
