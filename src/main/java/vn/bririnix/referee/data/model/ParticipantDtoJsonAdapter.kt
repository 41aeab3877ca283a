/*
 * Reads and writes ParticipantDto as a JSON object through Moshi, mapping the snake_case keys to
 * its properties. fromJson walks the object once, keeps each value in a local, and clears one mask
 * bit for each optional key it sees. When all five optional keys appear, it calls the primary
 * constructor. Otherwise it calls a defaults-aware constructor, found by reflection and cached in
 * constructorRef, so that absent keys take the class defaults such as emptyMap(). The keys id and
 * slot must be present and non-null on both paths, and toJson writes all seven keys in a fixed
 * order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParticipantDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ParticipantDto>() {
  /**
   * The index order here is what selectName returns and what the when branches in fromJson match,
   * so the key list and the branches must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "slot", "athlete_id",
      "athlete_name", "score", "match_stats", "result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "slot")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "athleteId")

  /**
   * Shared by score and match_stats; a JSON null for either is rejected in fromJson rather than
   * becoming an empty map.
   */
  private val mapOfStringDoubleAdapter: JsonAdapter<Map<String, Double>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Double::class.javaObjectType), emptySet(), "score")

  /**
   * Set by the first fromJson call that needs defaults, and the reflective lookup is reused after
   * that.
   */
  @Volatile
  private var constructorRef: Constructor<ParticipantDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ParticipantDto").append(')')
    }

  override fun fromJson(reader: JsonReader): ParticipantDto {
    var id: String? = null
    var slot: Int? = null
    var athleteId: String? = null
    var athleteName: String? = null
    var score: Map<String, Double>? = null
    var matchStats: Map<String, Double>? = null
    var result: String? = null
    // All bits set means every optional property still takes its default. Each optional key clears
    // only its own bit, so a key repeated in the input clears the same bit again and its later
    // value wins.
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
          id = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          slot = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("slot", "slot", reader)
        }
        2 -> {
          athleteId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          athleteName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          score = mapOfStringDoubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("score", "score", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          matchStats = mapOfStringDoubleAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("matchStats", "match_stats", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          result = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // Starting from -1, clearing the bits for all five optional keys gives exactly this value. For
    // example, an object with all seven keys lands here and skips reflection.
    if (mask0 == 0xffffff83.toInt()) {
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      } else if (slot == null) {
        throw Util.missingProperty("slot", "slot", reader)
      }


      // score and matchStats cannot be null here, because reaching this branch means their cases
      // ran, and those cases throw on null.
      return ParticipantDto(
        id = id,
        slot = slot,
        athleteId = athleteId,
        athleteName = athleteName,
        score = score!!,
        matchStats = matchStats!!,
        result = result
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var localConstructor = constructorRef
      if (localConstructor == null) {
        localConstructor = ParticipantDto::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaPrimitiveType, String::class.java, String::class.java, Map::class.java,
            Map::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      if (id == null) {
        throw Util.missingProperty("id", "id", reader)
      } else if (slot == null) {
        throw Util.missingProperty("slot", "slot", reader)
      }

      // mask0 tells this constructor which optional arguments to replace with their defaults; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
        id,
        slot,
        athleteId,
        athleteName,
        score,
        matchStats,
        result,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ParticipantDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("slot")
    intAdapter.toJson(writer, value.slot)
    writer.name("athlete_id")
    nullableStringAdapter.toJson(writer, value.athleteId)
    writer.name("athlete_name")
    nullableStringAdapter.toJson(writer, value.athleteName)
    writer.name("score")
    mapOfStringDoubleAdapter.toJson(writer, value.score)
    writer.name("match_stats")
    mapOfStringDoubleAdapter.toJson(writer, value.matchStats)
    writer.name("result")
    nullableStringAdapter.toJson(writer, value.result)
    writer.endObject()
  }
}
