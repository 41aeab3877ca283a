/*
 * Converts AppVersionInfo to and from a JSON object with Moshi, handing each value to an Int,
 * String or nullable String adapter taken from the Moshi instance. While reading, fromJson records
 * in a bitmask which of the six keys appeared. If all six appeared, it calls the primary
 * constructor. Otherwise it calls the Kotlin defaults constructor by reflection, so absent fields
 * take their declared defaults. That constructor is looked up once and kept in a volatile field
 * that later calls share.
 */
package vn.bririnix.referee.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppVersionInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AppVersionInfo>() {
  /**
   * The order of these names fixes the indices that selectName returns below: versionCode is 0 and
   * minSdk is 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("versionCode", "versionName",
      "apkUrl", "notes", "sha256", "minSdk")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "versionCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "versionName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "notes")

  @Volatile
  private var constructorRef: Constructor<AppVersionInfo>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("AppVersionInfo").append(')') }

  public override fun fromJson(reader: JsonReader): AppVersionInfo {
    var versionCode: Int = 0
    var versionName: String? = null
    var apkUrl: String? = null
    var notes: String? = null
    var sha256: String? = null
    var minSdk: Int = 0
    // Starts with all bits set, and each key read clears its own bit (bit 0 for versionCode up to
    // bit 5 for minSdk), so a bit still set means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             // A JSON null for a non-null field throws here instead of falling back to the
             // default.
             versionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("versionCode",
                "versionCode", reader)
             mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
             versionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                "versionName", "versionName", reader)
             mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
             apkUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkUrl",
                "apkUrl", reader)
             mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
             // notes and sha256 accept JSON null, and reading one still clears its bit.
             notes = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
             sha256 = nullableStringAdapter.fromJson(reader)
             mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
             minSdk = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minSdk",
                "minSdk", reader)
             mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
             // Unknown name, skip it.
             reader.skipName()
             // The value is skipped as well, so the reader stays positioned at the next name.
             reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 is every key present. With only versionCode and apkUrl in the JSON, mask0 ends as
    // 0xffffffda, so the else branch passes the nulls and the mask to the defaults constructor,
    // which swaps in "" and 0 for the absent fields.
    return if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      AppVersionInfo(
        versionCode = versionCode,
        versionName = versionName as String,
        apkUrl = apkUrl as String,
        notes = notes,
        sha256 = sha256,
        minSdk = minSdk
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      (this.constructorRef ?: AppVersionInfo::class.java.getDeclaredConstructor(Int::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
              it }).newInstance(
          versionCode,
          versionName,
          apkUrl,
          notes,
          sha256,
          minSdk,
          mask0,
          null
      )
    }
  }

  /**
   * Null values are rejected; writing a nullable value needs the adapter wrapped with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value_: AppVersionInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in a fixed order, independent of the order they had on input.
    writer.beginObject()
    writer.name("versionCode")
    intAdapter.toJson(writer, value_.versionCode)
    writer.name("versionName")
    stringAdapter.toJson(writer, value_.versionName)
    writer.name("apkUrl")
    stringAdapter.toJson(writer, value_.apkUrl)
    writer.name("notes")
    nullableStringAdapter.toJson(writer, value_.notes)
    writer.name("sha256")
    nullableStringAdapter.toJson(writer, value_.sha256)
    writer.name("minSdk")
    intAdapter.toJson(writer, value_.minSdk)
    writer.endObject()
  }
}
