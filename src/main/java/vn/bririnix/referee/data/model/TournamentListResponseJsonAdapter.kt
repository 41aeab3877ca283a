/*
 * Converts TournamentListResponse to and from a JSON object with a single tournaments array. The
 * array's items are handed to the TournamentItem list adapter that Moshi resolves. A one-bit mask
 * tells fromJson whether to use the plain constructor or the reflective defaults constructor that
 * supplies the empty-list default.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TournamentListResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TournamentListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("tournaments")

  private val listOfTournamentItemAdapter: JsonAdapter<List<TournamentItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TournamentItem::class.java),
      emptySet(), "tournaments")

  @Volatile
  private var constructorRef: Constructor<TournamentListResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("TournamentListResponse").append(')') }

  override fun fromJson(reader: JsonReader): TournamentListResponse {
    var _mask0 = -1
    var tournaments: List<TournamentItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for tournaments throws, while a missing key falls back to the
        // default.
        0 -> {
          tournaments = listOfTournamentItemAdapter.fromJson(reader)
          if (tournaments == null) {
            throw Util.unexpectedNull("tournaments", "tournaments", reader)
          }
          // This clears bit 0, leaving 0xfffffffe, because tournaments is constructor parameter 0.
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // If the key was read, the mask equals 0xfffffffe and tournaments is known to be non-null, so
    // the !! holds. If the key is absent, the mask stays -1, and the defaults constructor receives
    // null with bit 0 set and uses the empty list instead.
    if (_mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TournamentListResponse(
        tournaments!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TournamentListResponse> = this.constructorRef ?:
          TournamentListResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      return localConstructor.newInstance(
          tournaments,
          _mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TournamentListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // The tournaments key is always written, even when the list is empty.
    writer.beginObject()
    writer.name("tournaments")
    listOfTournamentItemAdapter.toJson(writer, value_.tournaments)
    writer.endObject()
  }
}
