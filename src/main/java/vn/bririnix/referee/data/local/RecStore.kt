package vn.bririnix.referee.data.local

import android.content.Context
import android.os.StatFs
import java.io.File
import vn.bririnix.referee.data.api.ApiClient

/**
 * Kho video ghi tại máy: mỗi buổi quay một thư mục rec/<id>/ gồm session.json và các đoạn %06d.mp4.
 * Giữ tổng dung lượng trong hạn mức (dọn đoạn cũ nhất trước, trừ buổi ghim) và canh ổ đĩa.
 */
object RecStore {
    private const val MB = 1024L * 1024L
    private const val GUARD_MB = 400L   // dưới mức này: dừng ghi (diskGuard)
    private const val WARN_MB = 1024L   // dưới mức này: cảnh báo, tạm dừng trận (shouldWarnDisk)

    private val adapter by lazy { ApiClient.moshi.adapter(RecSession::class.java) }

    /**
     * Falls back to internal filesDir when external storage is unavailable.
     */
    private fun root(ctx: Context) =
        File(ctx.applicationContext.getExternalFilesDir(null) ?: ctx.filesDir, "rec").also { it.mkdirs() }

    fun dir(ctx: Context, sessionId: String): File = File(root(ctx), sessionId).also { it.mkdirs() }

    fun segFile(ctx: Context, s: RecSession, seg: RecSegment): File = File(dir(ctx, s.id), seg.file)

    /**
     * Shares the object lock with gc, so a save never interleaves with cleanup.
     */
    @Synchronized fun save(ctx: Context, s: RecSession) {
        runCatching { File(dir(ctx, s.id), "session.json").writeText(adapter.toJson(s)) }
    }

    fun load(ctx: Context, id: String): RecSession? =
        runCatching { adapter.fromJson(File(File(root(ctx), id), "session.json").readText()) }.getOrNull()

    /** Mọi buổi quay, mới nhất trước. */
    fun list(ctx: Context): List<RecSession> =
        (root(ctx).listFiles() ?: emptyArray()).mapNotNull { load(ctx, it.name) }.sortedByDescending { it.startedMs }

    fun totalBytes(ctx: Context): Long = root(ctx).walk().filter { it.isFile }.sumOf { it.length() }

    fun freeBytes(ctx: Context): Long = runCatching { StatFs(root(ctx).path).availableBytes }.getOrDefault(0L)

    /** Hạn mức dùng được: không quá phần ổ còn lại (đã dùng + còn trống − mức canh). */
    fun budgetThucTe(ctx: Context, budgetBytes: Long): Long =
        minOf(budgetBytes, totalBytes(ctx) + freeBytes(ctx) - GUARD_MB * MB).coerceAtLeast(0L)

    fun diskGuard(ctx: Context): Boolean = freeBytes(ctx) < GUARD_MB * MB

    fun shouldWarnDisk(ctx: Context): Boolean = freeBytes(ctx) < WARN_MB * MB

    /** Dọn đoạn cũ nhất (trừ buổi ghim) tới khi tổng ≤ [budgetBytes]; buổi đã dừng hết đoạn thì xoá. Trả số byte đã xoá. */
    @Synchronized fun gc(ctx: Context, budgetBytes: Long): Long {
        // Counts every file, including session.json and pinned sessions. Pinned data alone can
        // therefore keep over positive after every other segment is gone.
        var over = totalBytes(ctx) - budgetBytes
        if (over <= 0) return 0L
        var freed = 0L; val doi = HashSet<String>()
        val byId = list(ctx).filter { !it.pinned }.associateBy { it.id }.toMutableMap()
        // Oldest is decided by segment startMs across all unpinned sessions together.
        val oldest = byId.values.flatMap { s -> s.segments.map { s.id to it } }.sortedBy { it.second.startMs }
        for ((id, seg) in oldest) {
            if (over <= 0) break
            val s = byId.getValue(id)
            val n = segFile(ctx, s, seg).length()
            segFile(ctx, s, seg).delete()
            over -= n; freed += n
            byId[id] = s.copy(segments = s.segments - seg); doi += id
        }
        byId.values.filter { it.id in doi }.forEach { s ->
            if (s.segments.isEmpty() && s.endedMs > 0) dir(ctx, s.id).deleteRecursively() else save(ctx, s)
        }
        return freed
    }

    fun fmtBytes(bytes: Long): String = when {
        // Example: 1536 MB prints "1.5 GB". Anything under 1 KB prints "1 KB".
        bytes >= 1024 * MB -> "%.1f GB".format(bytes / (1024.0 * MB))
        bytes >= MB -> "%d MB".format(bytes / MB)
        else -> "%d KB".format((bytes / 1024).coerceAtLeast(1))
    }

    /** m:ss, hoặc h:mm:ss khi từ 1 giờ. */
    fun fmtDur(ms: Long): String {
        val t = (ms / 1000).coerceAtLeast(0)
        // Example: 3725000 ms gives "1:02:05", and 65000 gives "1:05". Negative input shows
        // "0:00".
        return if (t >= 3600) "%d:%02d:%02d".format(t / 3600, t / 60 % 60, t % 60) else "%d:%02d".format(t / 60, t % 60)
    }
}
