/*
 * Converts TournamentItem to and from JSON. The string adapter handles the required id and name,
 * and the nullable adapter handles status, start_date, club and sport. fromJson reads the keys in
 * any order into locals, and a bit mask records which defaulted fields were read. It then builds
 * the object directly when all of them were present, or through a cached reflective defaults
 * constructor when they were not. toJson always writes all six keys.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TournamentItemJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TournamentItem>() {
  /**
   * The index of each name here is the branch number in fromJson, so the two must be kept in the
   * same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "status",
      "start_date", "club", "sport")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  @Volatile
  private var constructorRef: Constructor<TournamentItem>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TournamentItem").append(')') }

  override fun fromJson(reader: JsonReader): TournamentItem {
    // Bits 2 to 5 (0x4, 0x8, 0x10, 0x20) stand for status, startDate, club and sport. id and name
    // are parameters 0 and 1 and have no default, so they take no bit.
    var _mask0 = -1
    var id: String? = null
    var name: String? = null
    var status: String? = null
    var startDate: String? = null
    var club: String? = null
    var sport: String? = null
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
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          // name uses the non-null adapter, unlike the optional fields, so a JSON null for name is
          // an error.
          name = stringAdapter.fromJson(reader)
          if (name == null) {
            throw Util.unexpectedNull("name", "name", reader)
          }
        }
        2 -> {
          status = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x4.inv()
        }
        3 -> {
          startDate = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x8.inv()
        }
        4 -> {
          club = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x10.inv()
        }
        5 -> {
          sport = nullableStringAdapter.fromJson(reader)
          // $mask is inverted
          _mask0 = _mask0 and 0x20.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 leaves only bits 2 to 5 cleared. For JSON holding id, name and status, the mask
    // is 0xfffffffb, so the else branch runs and bits 3, 4 and 5 make startDate, club and sport
    // take their null defaults.
    if (_mask0 == 0xffffffc3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      return TournamentItem(
        id,
        name,
        status,
        startDate,
        club,
        sport
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TournamentItem> = this.constructorRef ?:
          TournamentItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The parameter types looked up must match the six String parameters in declaration
          // order, followed by the int mask and the marker.
          this.constructorRef = it
      }
      // The required fields are checked in both branches, so a missing id or name throws
      // missingProperty, which names the JSON key.
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      }
      if (name == null) {
        throw Util.missingProperty("name", "name", reader)
      }
      return localConstructor.newInstance(
          id,
          name,
          status,
          startDate,
          club,
          sport,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TournamentItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("start_date")
    nullableStringAdapter.toJson(writer, value_.startDate)
    writer.name("club")
    nullableStringAdapter.toJson(writer, value_.club)
    writer.name("sport")
    nullableStringAdapter.toJson(writer, value_.sport)
    writer.endObject()
  }
}
