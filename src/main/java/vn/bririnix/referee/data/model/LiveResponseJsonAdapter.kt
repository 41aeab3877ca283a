/*
 * Converts LiveResponse to and from JSON, using one delegate adapter per property taken from the
 * supplied Moshi. fromJson collects each known key into a local and rejects null for match and the
 * three collections. It also clears one mask bit for each defaulted property it reads. When all
 * five were read, it calls the primary constructor; otherwise it passes the mask to a cached
 * reflected constructor so the declared defaults fill the absent ones. toJson writes all six keys
 * in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LiveResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LiveResponse>() {
    /**
     * Indexes 0 to 5 here line up with the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("match", "participants",
            "events", "scoring_config", "sport", "tournament")

    private val matchDtoAdapter: JsonAdapter<MatchDto> =
            moshi.adapter(MatchDto::class.java, emptySet(), "match")

    private val listOfParticipantDtoAdapter: JsonAdapter<List<ParticipantDto>> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, ParticipantDto::class.java),
                    emptySet(),
                    "participants"
            )

    private val listOfEventDtoAdapter: JsonAdapter<List<EventDto>> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, EventDto::class.java),
                    emptySet(),
                    "events"
            )

    private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
            moshi.adapter(
                    Types.newParameterizedType(Map::class.java, String::class.java,
                            Any::class.java),
                    emptySet(),
                    "scoringConfig"
            )

    private val nullableSportDtoAdapter: JsonAdapter<SportDto?> =
            moshi.adapter(SportDto::class.java, emptySet(), "sport")

    private val nullableTournamentDtoAdapter: JsonAdapter<TournamentDto?> =
            moshi.adapter(TournamentDto::class.java, emptySet(), "tournament")

    /**
     * The reflected constructor that takes the defaults mask, cached after its first lookup and
     * shared by later calls.
     */
    @Volatile private var constructorRef: Constructor<LiveResponse>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("LiveResponse").append(')') }

    override fun fromJson(reader: JsonReader): LiveResponse {
        var match: MatchDto? = null
        var participants: List<ParticipantDto>? = null
        var events: List<EventDto>? = null
        var scoringConfig: Map<String, Any?>? = null
        var sport: SportDto? = null
        var tournament: TournamentDto? = null
        // Bits 1 to 5 stand for participants, events, scoring_config, sport and tournament in that
        // order. Bit 0 is never cleared because match has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // match is never marked in the mask, so its presence is checked by the null
                    // test after the loop.
                    val _v = matchDtoAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("match", "match", reader)
                    }
                    match = _v
                }
                1 -> {
                    val _v = listOfParticipantDtoAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("participants", "participants", reader)
                    }
                    participants = _v
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    val _v = listOfEventDtoAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("events", "events", reader)
                    }
                    events = _v
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    val _v = mapOfStringNullableAnyAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("scoringConfig", "scoring_config", reader)
                    }
                    scoringConfig = _v
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // sport and tournament accept an explicit JSON null, which still clears their
                    // bit, so the read null is stored instead of the default.
                    sport = nullableSportDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    tournament = nullableTournamentDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 has every bit set except 1 through 5, meaning every defaulted key was
        // present.
        if (mask0 == 0xffffffc1.toInt()) {
            if (match == null) {
                throw Util.missingProperty("match", "match", reader)
            }
            // The casts only drop nullability. Each collection variable received a non-null value
            // before its bit was cleared, so reaching this branch means all three are set.
            return LiveResponse(
                match = match,
                participants = participants as List<ParticipantDto>,
                events = events as List<EventDto>,
                scoringConfig = scoringConfig as Map<String, Any?>,
                sport = sport,
                tournament = tournament
            )
        } else {
            // For example, JSON holding only match and events leaves the mask at 0xfffffffb. Bits
            // 1, 3, 4 and 5 stay set, so the constructor supplies an empty participant list, an
            // empty scoring map, and null sport and tournament.
            val localConstructor: Constructor<LiveResponse> =
                this.constructorRef ?: LiveResponse::class.java.getDeclaredConstructor(
                        MatchDto::class.java, List::class.java, List::class.java, Map::class.java,
                        SportDto::class.java, TournamentDto::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // match is checked in both branches, so a missing match key fails the same way
            // whichever constructor path is taken.
            if (match == null) {
                throw Util.missingProperty("match", "match", reader)
            }
            // Locals for absent keys are still null here, and their set mask bits tell the
            // constructor to ignore those arguments and use the defaults instead.
            return localConstructor.newInstance(match, participants, events, scoringConfig,
                    sport, tournament, mask0, null)
        }
    }

    /**
     * Every key is written, including sport and tournament when they are null. Whether a null name
     * and value actually appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: LiveResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("match")
        matchDtoAdapter.toJson(writer, value_.match)
        writer.name("participants")
        listOfParticipantDtoAdapter.toJson(writer, value_.participants)
        writer.name("events")
        listOfEventDtoAdapter.toJson(writer, value_.events)
        writer.name("scoring_config")
        mapOfStringNullableAnyAdapter.toJson(writer, value_.scoringConfig)
        writer.name("sport")
        nullableSportDtoAdapter.toJson(writer, value_.sport)
        writer.name("tournament")
        nullableTournamentDtoAdapter.toJson(writer, value_.tournament)
        writer.endObject()
    }
}
