/*
 * Converts the top-level match-list payload between JSON and MatchListResponse, passing each
 * element to the adapter Moshi resolves for List<MatchListItem>. fromJson reads only the matches
 * key and skips all others, and toJson writes just that key.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MatchListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("matches")

  private val listOfMatchListItemAdapter: JsonAdapter<List<MatchListItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MatchListItem::class.java),
      emptySet(), "matches")

  @Volatile
  private var constructorRef: Constructor<MatchListResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("MatchListResponse").append(')') }

  override fun fromJson(reader: JsonReader): MatchListResponse {
    var matches: List<MatchListItem>? = null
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
          // A JSON null for matches throws, whereas an absent key falls back to the empty-list
          // default.
          matches = listOfMatchListItemAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("matches", "matches", reader)
          // With a single defaulted parameter, assigning the cleared mask directly gives the same
          // result as and-ing off bit 0.
          `mask0` = 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // For {}, mask0 stays -1, so the reflective defaults constructor runs and matches becomes
    // emptyList().
    if (`mask0` == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MatchListResponse(
        matches = matches as List<MatchListItem>
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (since some parameters have default values)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MatchListResponse> = this.constructorRef ?:
          MatchListResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The list, the mask and a null marker line up with the three parameter types looked up
      // above, and the constructor is reused after the first lookup.
      return localConstructor.newInstance(
        matches,
        `mask0`,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MatchListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("matches")
    listOfMatchListItemAdapter.toJson(writer, value_.matches)
    writer.endObject()
  }
}
