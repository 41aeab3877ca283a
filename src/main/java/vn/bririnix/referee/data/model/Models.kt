package vn.bririnix.referee.data.model

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Parses an ISO-8601 timestamp (yyyy-MM-dd'T'HH:mm:ssZ) to epoch milliseconds.
 * Strips the fractional-second component and normalises +05:30-style timezone
 * suffixes before parsing.
 * Returns 0 for blank input or on any parse failure.
 */
internal fun parseIsoMsCompat(s: String?): Long {
    // A return of 0 means either blank input or an unparseable string, and callers cannot tell the
    // two apart.
    if (s.isNullOrBlank()) return 0L
    // Normalise: replace Z with +0000, strip colon in +05:30
    val tz = s.replace("Z", "+0000").replace(Regex("([+-]\\d{2}):(\\d{2})$"), "$1$2")
    // Strip fractional seconds (.123456789)
    val sanitised = tz.replace(Regex("\\.\\d+"), "")
    // Builds a new SimpleDateFormat on every call because the class is not thread-safe. A parse
    // failure returns 0 instead of throwing.
    return try {
        // Pattern letter Z accepts the +hhmm form built above, so Z becomes +0000 and +05:30
        // becomes +0530. parse(String) may stop before the end of the text without failing.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            .parse(sanitised)?.time ?: 0L
    } catch (_: Exception) { 0L }
}
