/*
 * Converts FriendlyCreateResponse to and from JSON with Moshi. fromJson reads the five optional
 * keys into locals and clears one bit of mask0 for each key it sees. It then builds the object
 * directly when all five keys appeared, or through a cached reflective defaults constructor
 * otherwise. toJson writes all five keys in a fixed order.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FriendlyCreateResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<FriendlyCreateResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("match_id", "tournament_id",
      "pin_bootstrap", "urls", "error")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "matchId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "pinBootstrap")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "urls")

  @Volatile
  private var constructorRef: Constructor<FriendlyCreateResponse>? = null

  public override fun fromJson(reader: JsonReader): FriendlyCreateResponse {
    var matchId: String? = null
    var tournamentId: String? = null
    var pinBootstrap: Boolean? = null
    var urls: Map<String, String>? = null
    var error: String? = null
    // Bit n (1 shl n) matches options index n and is cleared when that key is read, even if its
    // value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          matchId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          tournamentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          pinBootstrap = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          urls = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0x1f.inv() means bits 0 to 4 are all cleared, that is, every key was present.
    if (mask0 == 0x1f.inv()) {
      return FriendlyCreateResponse(
        matchId = matchId,
        tournamentId = tournamentId,
        pinBootstrap = pinBootstrap,
        urls = urls,
        error = error,
      )
    } else {
      // At least one property was absent, so the defaults constructor fills it in
      var localConstructor = this.constructorRef
      // An absent key gets its class default, which differs from an explicit null. For example,
      // {"match_id":"m"} leaves bit 2 set, so pinBootstrap becomes false, while
      // "pin_bootstrap":null clears bit 2 and keeps null.
      if (localConstructor == null) {
        // The parameter types follow the five properties, then the int mask, then
        // DefaultConstructorMarker; Boolean uses the boxed type because the property is nullable.
        localConstructor = FriendlyCreateResponse::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, Boolean::class.javaObjectType, Map::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      return localConstructor.newInstance(matchId, tournamentId, pinBootstrap, urls, error, mask0,
          null)
    }
  }

  /**
   * Writes every key, with null values included as far as the writer's serializeNulls setting lets
   * them through.
   */
  public override fun toJson(writer: JsonWriter, value_: FriendlyCreateResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("match_id")
    nullableStringAdapter.toJson(writer, value_.matchId)
    writer.name("tournament_id")
    nullableStringAdapter.toJson(writer, value_.tournamentId)
    writer.name("pin_bootstrap")
    nullableBooleanAdapter.toJson(writer, value_.pinBootstrap)
    writer.name("urls")
    nullableMapOfStringStringAdapter.toJson(writer, value_.urls)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("FriendlyCreateResponse").append(')')
    }
}
