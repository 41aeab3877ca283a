/*
 * Converts a match-list entry between JSON and MatchListItem with Moshi, mapping snake_case keys
 * such as court_or_field onto Kotlin properties. fromJson reads keys in any order into locals and
 * clears one bit of mask0 for each defaulted parameter it sees. When every such key was present it
 * calls the plain constructor; otherwise it calls Kotlin's synthetic defaults constructor, found
 * by reflection and cached in constructorRef. toJson writes all eight keys in a fixed order, and
 * nested participants go through the adapter Moshi returns for List<MatchListParticipant>.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchListItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchListItem>() {
  /**
   * Positions here are the indices selectName returns below, so "court_or_field" yields 3 and
   * fills court; reordering this list means renumbering the when branches.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "match_number", "round_name", "court_or_field",
          "score_summary", "status", "scheduled_start", "comp_match_participants")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "matchNumber")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "roundName")

  private val listOfMatchListParticipantAdapter: JsonAdapter<List<MatchListParticipant>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatchListParticipant::class.java),
      emptySet(), "participants")

  /**
   * Looked up on the first use of the defaults path and reused after that; two threads may both
   * look it up, and either result is stored.
   */
  @Volatile
  private var constructorRef: Constructor<MatchListItem>? = null

  /**
   * 35 is the exact length of GeneratedJsonAdapter(MatchListItem).
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("MatchListItem").append(')') }

  override fun fromJson(reader: JsonReader): MatchListItem {
    var id: String? = null
    var matchNumber: Int? = null
    var roundName: String? = null
    var court: String? = null
    var scoreSummary: String? = null
    var status: String? = null
    var scheduledStart: String? = null
    var participants: List<MatchListParticipant>? = null
    // Starts with every bit set; bits 1 to 7 stand for matchNumber through participants and are
    // cleared when their key appears, while id has no bit because it must be supplied.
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
          // A JSON null for id throws here; an absent id is caught only after the loop, by
          // missingProperty.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          matchNumber = nullableIntAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000002.inv()
        }
        2 -> {
          roundName = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000004.inv()
        }
        3 -> {
          court = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000008.inv()
        }
        4 -> {
          scoreSummary = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000010.inv()
        }
        5 -> {
          status = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000020.inv()
        }
        6 -> {
          scheduledStart = nullableStringAdapter.fromJson(reader)
          `mask0` = `mask0` and 0x00000040.inv()
        }
        7 -> {
          // Unlike the other optional fields, participants may be absent but not null.
          participants = listOfMatchListParticipantAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("participants", "comp_match_participants", reader)
          `mask0` = `mask0` and 0x00000080.inv()
        }
      }
    }
    reader.endObject()
    // Equals 0xffffff01 only when bits 1 to 7 are all cleared; if status is missing, bit 0x20
    // stays set, mask0 is 0xffffff21, and the reflective branch lets the class default fill
    // status.
    if (`mask0` == 0xffffff01.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MatchListItem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        matchNumber = matchNumber,
        roundName = roundName,
        court = court,
        scoreSummary = scoreSummary,
        status = status,
        scheduledStart = scheduledStart,
        participants = participants as List<MatchListParticipant>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (since some parameters have default values)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MatchListItem> = this.constructorRef ?:
          MatchListItem::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the synthetic constructor which arguments to replace by their defaults, and
      // the final null fills the DEFAULT_CONSTRUCTOR_MARKER slot.
      return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        matchNumber,
        roundName,
        court,
        scoreSummary,
        status,
        scheduledStart,
        participants,
        `mask0`,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MatchListItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, nulls included; whether a null's key survives depends on the
    // writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("match_number")
    nullableIntAdapter.toJson(writer, value_.matchNumber)
    writer.name("round_name")
    nullableStringAdapter.toJson(writer, value_.roundName)
    writer.name("court_or_field")
    nullableStringAdapter.toJson(writer, value_.court)
    writer.name("score_summary")
    nullableStringAdapter.toJson(writer, value_.scoreSummary)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("scheduled_start")
    nullableStringAdapter.toJson(writer, value_.scheduledStart)
    writer.name("comp_match_participants")
    listOfMatchListParticipantAdapter.toJson(writer, value_.participants)
    writer.endObject()
  }
}
