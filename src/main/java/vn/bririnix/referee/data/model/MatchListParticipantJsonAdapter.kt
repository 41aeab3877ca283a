/*
 * Converts a match participant between JSON and MatchListParticipant, reading the athlete from the
 * comp_athletes key. fromJson records in mask0 which of the three keys appeared and calls the
 * plain constructor only when all of them did. Otherwise it reflectively calls the defaults
 * constructor, cached in constructorRef, so missing keys take their declared defaults. toJson
 * writes slot, score and comp_athletes in that order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchListParticipantJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchListParticipant>() {
  private val options: JsonReader.Options = JsonReader.Options.of("slot", "score", "comp_athletes")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "slot")

  /**
   * score is decoded as a free-form object; Moshi's default handling of Any turns JSON numbers
   * into Double values.
   */
  private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "score")

  private val nullableAthleteNameDtoAdapter: JsonAdapter<AthleteNameDto?> = moshi.adapter(AthleteNameDto::class.java,
      emptySet(), "athlete")

  @Volatile
  private var constructorRef: Constructor<MatchListParticipant>? = null

  /**
   * 42 is the length of GeneratedJsonAdapter(MatchListParticipant).
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MatchListParticipant").append(')') }

  override fun fromJson(reader: JsonReader): MatchListParticipant {
    var slot: Int? = null
    var score: Map<String, Any?>? = null
    var athlete: AthleteNameDto? = null
    // Bits 0, 1 and 2 stand for slot, score and athlete; an explicit JSON null still clears its
    // bit.
    var `mask0` = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          slot = nullableIntAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000001.inv()
        }
        1 -> {
          score = nullableMapOfStringNullableAnyAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000002.inv()
        }
        2 -> {
          athlete = nullableAthleteNameDtoAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000004.inv()
        }
      }
    }
    reader.endObject()
    // For {"slot":1}, only bit 0 is cleared, leaving 0xfffffffe, so the reflective branch runs and
    // score and athlete get their null defaults.
    if (`mask0` == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MatchListParticipant(
        slot = slot,
        score = score,
        athlete = athlete
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (since some parameters have default values)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MatchListParticipant> = this.constructorRef ?:
          MatchListParticipant::class.java.getDeclaredConstructor(Int::class.javaObjectType, Map::class.java,
          AthleteNameDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Since every default here is null, both branches give null for a missing field.
      return localConstructor.newInstance(
        slot,
        score,
        athlete,
        `mask0`,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MatchListParticipant?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("slot")
    nullableIntAdapter.toJson(writer, value_.slot)
    writer.name("score")
    nullableMapOfStringNullableAnyAdapter.toJson(writer, value_.score)
    writer.name("comp_athletes")
    nullableAthleteNameDtoAdapter.toJson(writer, value_.athlete)
    writer.endObject()
  }
}
