/*
 * Reads and writes AthleteNameDto as a JSON object whose only key, full_name, maps to fullName
 * through a nullable String adapter from Moshi. Unknown keys are skipped. When full_name is
 * missing, fromJson calls the Kotlin defaults constructor by reflection and keeps it in a volatile
 * field, so fullName takes its declared default.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AthleteNameDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AthleteNameDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("full_name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fullName")

  @Volatile
  private var constructorRef: Constructor<AthleteNameDto>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AthleteNameDto").append(')') }

  public override fun fromJson(reader: JsonReader): AthleteNameDto {
    var fullName: String? = null
    // Bit 0 stays set only when full_name is absent; reading the key, even as JSON null, clears it
    // to 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             fullName = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
             // Unknown name, skip it.
             reader.skipName()
             reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key was present, the constructor is called directly. If not, mask0 is still -1 and
    // goes to the defaults constructor with a null marker.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      AthleteNameDto(
        fullName = fullName
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?: AthleteNameDto::class.java.getDeclaredConstructor(String::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it
              }).newInstance(
          fullName,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of writing JSON null; wrap the adapter with nullSafe() for that.
   */
  public override fun toJson(writer: JsonWriter, value_: AthleteNameDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("full_name")
    nullableStringAdapter.toJson(writer, value_.fullName)
    writer.endObject()
  }
}
