package vn.bririnix.referee.data.local

import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.File
import vn.bririnix.referee.data.api.ApiClient

/**
 * Thư viện video cũ trong máy: file nằm trong thư mục [DIR], danh sách lưu ở [INDEX].
 *
 *  • clip quá [KEEP_DAYS] ngày thì bị dọn (trừ clip ghim);
 *  • tổng dung lượng vượt [BUDGET_MB]MB thì dọn clip cũ NHẤT trước (trừ clip ghim).
 */
object ClipStore {
    private const val DIR = "clips"
    private const val INDEX = "index.json"
    const val KEEP_DAYS = 7
    const val BUDGET_MB = 600
    const val THU_VIEN_TOI_DA_BYTE = 209_715_200L

    private val adapter by lazy {
        ApiClient.moshi.adapter<List<SavedClip>>(
            Types.newParameterizedType(List::class.java, SavedClip::class.java)
        )
    }

    /**
     * Falls back to internal storage when external storage is unavailable; the folder is created
     * on every call.
     */
    fun dir(ctx: Context): File = File(ctx.applicationContext.getExternalFilesDir(null) ?: ctx.filesDir, DIR)
        .also { it.mkdirs() }

    fun fileOf(ctx: Context, c: SavedClip): File = File(dir(ctx), c.file)

    fun list(ctx: Context): List<SavedClip> {
        return runCatching {
            val f = File(dir(ctx), INDEX)
            // A missing index means an empty library; a read or parse failure also gives an empty
            // list.
            if (!f.exists()) return@runCatching emptyList<SavedClip>()
            (adapter.fromJson(f.readText()) ?: emptyList())
                .filter { File(dir(ctx), it.file).exists() } // index có thể lệch file — coi file là sự thật
                .sortedByDescending { it.createdMs }
        }.getOrDefault(emptyList())
    }

    private fun write(ctx: Context, list: List<SavedClip>) {
        runCatching { File(dir(ctx), INDEX).writeText(adapter.toJson(list)) }
    }

    fun add(ctx: Context, c: SavedClip) {
        // The new clip goes first, and any older entry with the same id is dropped, so adding an
        // id again replaces it rather than duplicating it.
        write(ctx, listOf(c) + list(ctx).filterNot { it.id == c.id })
        // giuId protects the clip just added, so a large new clip can't be deleted by its own
        // budget pass.
        gc(ctx, giuId = c.id)
    }

    fun update(ctx: Context, id: String, f: (SavedClip) -> SavedClip) {
        write(ctx, list(ctx).map { if (it.id == id) f(it) else it })
    }

    fun setPinned(ctx: Context, id: String, pinned: Boolean) = update(ctx, id) { it.copy(pinned = pinned) }
    fun countDownload(ctx: Context, id: String) = update(ctx, id) { it.copy(downloads = it.downloads + 1) }

    fun delete(ctx: Context, id: String) {
        val all = list(ctx)
        // The index entry is removed even if the file delete fails.
        all.firstOrNull { it.id == id }?.let { runCatching { fileOf(ctx, it).delete() } }
        write(ctx, all.filterNot { it.id == id })
    }

    fun totalBytes(ctx: Context): Long = list(ctx).sumOf { it.bytes }

    /** Dọn theo hai luật: quá [KEEP_DAYS] (trừ ghim) và vượt [BUDGET_MB] (dọn cũ nhất trước); [giuId] không bị dọn. */
    fun gc(ctx: Context, giuId: String? = null) {
        val now = System.currentTimeMillis()
        var all = list(ctx)
        // Expiry is strict: a clip exactly KEEP_DAYS old (7 × 86,400,000 ms = 604,800,000 ms)
        // stays until the next call.
        val expired = all.filter { !it.pinned && it.id != giuId && now - it.createdMs > KEEP_DAYS * 86_400_000L }
        if (expired.isNotEmpty()) {
            expired.forEach { runCatching { fileOf(ctx, it).delete() } }
            all = all.filterNot { c -> expired.any { it.id == c.id } }
        }
        // 600 MB = 629,145,600 bytes; the sum uses the bytes stored in the index, not sizes read
        // from disk.
        val budget = BUDGET_MB * 1024L * 1024L
        if (all.sumOf { it.bytes } > budget) {
            val oldestFirst = all.filter { !it.pinned && it.id != giuId }.sortedBy { it.createdMs }.toMutableList()
            // Each deleted clip leaves the index in this loop, so the total is summed again; the
            // loop stops when only pinned clips or giuId remain, even if still over budget.
            while (all.sumOf { it.bytes } > budget && oldestFirst.isNotEmpty()) {
                val r = oldestFirst.removeAt(0)
                runCatching { fileOf(ctx, r).delete() }
                all = all.filterNot { it.id == r.id }
            }
        }
        write(ctx, all)
    }
}
