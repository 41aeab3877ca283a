package vn.bririnix.referee.data.local

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Local disk cache for the idle ads (owner name, logo and slides) from GET /api/app/ads.
 * [loadCached] restores the saved set without network; [refresh] fetches it in the
 * background and copies the images to the device.
 */
object AdsStore {
    data class Slide(val id: String, val file: File, val durationSec: Int)
    data class Config(val ownerName: String, val ownerLogo: File?, val slides: List<Slide>)

    /** null until a config has been loaded from cache or fetched. */
    @Volatile var current: Config? = null
        private set

    private fun dir(ctx: Context) = File(ctx.filesDir, "ads").also { it.mkdirs() }
    private fun metaFile(ctx: Context) = File(dir(ctx), "ads.json")

    fun loadCached(ctx: Context) {
        try {
            val f = metaFile(ctx)
            // Cached load never downloads; only images already on disk become slides.
            if (f.exists()) current = parse(ctx, f.readText(), download = false)
        } catch (_: Throwable) {}
    }

    /** Network: refresh config + copy changed images to the device. Silent on failure. */
    fun refresh(ctx: Context) {
        try {
            val club = Prefs.load(ctx).clubCode.trim()
            val url = "https://ads-backend.example/api/app/ads" +
                if (club.isNotBlank()) "?club=" + URLEncoder.encode(club, "UTF-8") else ""
            val body = httpGet(url)
            val cfg = parse(ctx, body, download = true) ?: return
            // The raw body is saved only after it parsed, so a malformed response never replaces
            // the cached set.
            metaFile(ctx).writeText(body)
            current = cfg
            // Pruning runs after the new config is published, deleting files that no longer appear
            // in it, including stray ".tmp" files.
            prune(ctx, cfg)
        } catch (_: Throwable) {}
    }

    private fun httpGet(u: String): String {
        val c = URL(u).openConnection() as HttpURLConnection
        c.connectTimeout = 8000; c.readTimeout = 10000
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    /** Download one image to the file [name] in the ads dir; returns the file, or null on failure. */
    private fun download(ctx: Context, url: String, name: String): File? {
        return try {
            val f = fileIn(ctx, name) ?: return null
            // Names are derived from the URL hash or slide id, so an existing non-empty file is
            // taken as current and never re-fetched.
            if (f.exists() && f.length() > 0) return f // already copied — no re-download
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 8000; c.readTimeout = 30000
            // Writing to a ".tmp" file first means an interrupted copy never leaves a partial
            // image under the final name.
            val tmp = File(dir(ctx), "$name.tmp")
            c.inputStream.use { inp -> tmp.outputStream().use { inp.copyTo(it) } }
            if (tmp.length() <= 0) { tmp.delete(); return null }
            tmp.renameTo(f)
            f
        } catch (_: Throwable) { null }
    }

    /** The file [name] directly inside the ads dir, or null when [name] resolves elsewhere. */
    private fun fileIn(ctx: Context, name: String): File? {
        val base = dir(ctx)
        val f = File(base, name)
        // Only a file whose canonical parent is the ads dir is accepted, so an id or name
        // containing "../" or a separator yields null instead of a path outside it.
        return f.takeIf { it.canonicalFile.parentFile == base.canonicalFile }
    }

    /**
     * Takes up to four characters after the last dot, keeping letters and digits; "a/b.jpeg?x=1"
     * gives "jpeg", and a URL with no dot falls back to "png".
     */
    private fun extOf(url: String): String =
        url.substringAfterLast('.', "png").take(4).filter { it.isLetterOrDigit() }.ifBlank { "png" }

    /** Build Config from the API JSON; when [download] true, (re)copies image files to disk. */
    private fun parse(ctx: Context, txt: String, download: Boolean): Config? {
        return try {
            val o = JSONObject(txt)
            val owner = o.optJSONObject("owner")
            val ownerName = owner?.optString("name").orEmpty()
            val logoUrl = owner?.optString("logoUrl").orEmpty()
            val logo = if (logoUrl.isNotBlank()) {
                // The hash is shown as unsigned hex, so a negative hash such as -1 gives
                // "ffffffff" and no minus sign reaches the file name.
                val name = "owner-logo-" + logoUrl.hashCode().toUInt().toString(16) + "." + extOf(logoUrl)
                if (download) download(ctx, logoUrl, name) else File(dir(ctx), name).takeIf { it.exists() }
            } else null
            val arr = o.optJSONArray("items") ?: JSONArray()
            val slides = mutableListOf<Slide>()
            for (i in 0 until arr.length()) {
                val it = arr.optJSONObject(i) ?: continue
                val id = it.optString("id"); if (id.isBlank()) continue
                val url = it.optString("url"); if (url.isBlank()) continue
                // Keep slides with no screen list, or whose screen list includes "idle".
                val idleOnly = it.optJSONArray("screens")?.takeIf { screens -> screens.length() != 0 }?.let { screens ->
                    (0 until screens.length()).any { i -> screens.optString(i) == "idle" }
                } ?: true
                if (!idleOnly) continue
                val file = if (download) download(ctx, url, "slide-$id.${extOf(url)}")
                else fileIn(ctx, "slide-$id.${extOf(url)}")?.takeIf { it.exists() }
                // Slides whose file is missing or failed to download are dropped; duration
                // defaults to 12 and is clamped, so 500 becomes 120 and 0 becomes 3.
                if (file != null) slides.add(Slide(id, file, it.optInt("durationSec", 12).coerceIn(3, 120)))
            }
            Config(ownerName, logo, slides)
        } catch (_: Throwable) { null }
    }

    /** Drop cached files no longer referenced (slide removed / logo changed). */
    private fun prune(ctx: Context, cfg: Config) {
        try {
            val keep = mutableSetOf("ads.json")
            cfg.ownerLogo?.let { keep.add(it.name) }
            cfg.slides.forEach { keep.add(it.file.name) }
            dir(ctx).listFiles()?.forEach { if (it.name !in keep) it.delete() }
        } catch (_: Throwable) {}
    }
}
