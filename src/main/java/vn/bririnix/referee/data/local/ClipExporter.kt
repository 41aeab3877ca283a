package vn.bririnix.referee.data.local

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Cắt khoảng thời gian của buổi quay thành MỘT file MP4 phân mảnh, không mã hoá lại:
 * ftyp+moov của đoạn đầu một lần, rồi các moof+mdat trong khoảng (mở ở keyframe video),
 * tfdt nối liền theo từng track, mfhd đánh số lại.
 */
object ClipExporter {
    private class Bx(val type: String, val at: Int, val size: Int) { val end get() = at + size }
    private class Trak(val scale: Long, val video: Boolean, val defDur: Long, val defFlags: Int)
    private class Traf(val id: Int, val tfdt: Bx?, val dur: Long, val key: Boolean)
    private class Frag(val moof: Bx, val end: Int, val ms: Long, val key: Boolean)

    /**
     * Big-endian unsigned 32-bit read. The mask keeps values of 2^31 and above positive.
     */
    private fun u32(b: ByteArray, i: Int) = ByteBuffer.wrap(b, i, 4).int.toLong() and 0xFFFFFFFFL

    private fun kids(b: ByteArray, from: Int, to: Int): List<Bx> {
        val r = ArrayList<Bx>(); var p = from
        while (p + 8 <= to) {
            val n = u32(b, p).toInt()
            // A size below 8 (including 0 and the 64-bit size marker 1), or one running past the
            // range, stops the walk.
            if (n < 8 || p + n > to) break
            r.add(Bx(String(b, p + 4, 4, Charsets.US_ASCII), p, n)); p += n
        }
        return r
    }

    private fun kid(b: ByteArray, x: Bx, t: String) = kids(b, x.at + 8, x.end).firstOrNull { it.type == t }

    /** version 1 dời các trường sau thời gian tạo/sửa thêm 8 byte (tkhd, mdhd). */
    private fun v1(b: ByteArray, x: Bx) = if (b[x.at + 8].toInt() == 1) 8 else 0

    /** track_ID → timescale, là video không, mặc định trong trex. */
    private fun tracks(b: ByteArray, moov: Bx): Map<Int, Trak> {
        val trex = HashMap<Int, Pair<Long, Int>>()
        kid(b, moov, "mvex")?.let { mv ->
            kids(b, mv.at + 8, mv.end).filter { it.type == "trex" }
                .forEach { trex[u32(b, it.at + 12).toInt()] = u32(b, it.at + 20) to u32(b, it.at + 28).toInt() }
        }
        return kids(b, moov.at + 8, moov.end).filter { it.type == "trak" }.mapNotNull { tk ->
            val th = kid(b, tk, "tkhd") ?: return@mapNotNull null
            val md = kid(b, tk, "mdia") ?: return@mapNotNull null
            val mh = kid(b, md, "mdhd") ?: return@mapNotNull null
            val hd = kid(b, md, "hdlr") ?: return@mapNotNull null
            // tkhd track_ID and mdhd timescale sit at +20 in version 0, and 8 bytes later in
            // version 1.
            val id = u32(b, th.at + 20 + v1(b, th)).toInt()
            val (d, f) = trex[id] ?: (0L to 0)
            // hdlr handler type sits at +16. A track absent from trex gets duration 0 and flags 0.
            id to Trak(u32(b, mh.at + 20 + v1(b, mh)), String(b, hd.at + 16, 4, Charsets.US_ASCII) == "vide", d, f)
        }.toMap()
    }

    /** traf: track, tfdt, tổng thời lượng mẫu (đơn vị timescale), mẫu đầu có phải keyframe. */
    private fun traf(b: ByteArray, tf: Bx, tr: Map<Int, Trak>): Traf? {
        val hd = kid(b, tf, "tfhd") ?: return null
        val fl = u32(b, hd.at + 8).toInt()
        val id = u32(b, hd.at + 12).toInt()
        var p = hd.at + 16
        // Optional tfhd fields follow in flag order: 0x1 base offset (8 bytes), 0x2 description
        // index, 0x8 default duration, 0x10 default size, 0x20 default flags. Each one present
        // shifts the rest.
        if (fl and 0x1 != 0) p += 8
        if (fl and 0x2 != 0) p += 4
        var dDur = tr[id]?.defDur ?: 0L; var dFlags = tr[id]?.defFlags ?: 0
        if (fl and 0x8 != 0) { dDur = u32(b, p); p += 4 }
        if (fl and 0x10 != 0) p += 4
        if (fl and 0x20 != 0) dFlags = u32(b, p).toInt()
        var dur = 0L; var first: Int? = null
        for (ru in kids(b, tf.at + 8, tf.end).filter { it.type == "trun" }) {
            val rf = u32(b, ru.at + 8).toInt()
            // trun layout: flags at +8, sample count at +12, then data offset (0x1). Per sample:
            // duration 0x100, size 0x200, flags 0x400, composition offset 0x800.
            var q = ru.at + 16 + (if (rf and 0x1 != 0) 4 else 0)
            // Only the first flags seen across all truns decide the keyframe. When none are
            // present, the tfhd or trex default is used.
            if (rf and 0x4 != 0) { if (first == null) first = u32(b, q).toInt(); q += 4 }
            for (i in 0 until u32(b, ru.at + 12).toInt()) {
                if (rf and 0x100 != 0) { dur += u32(b, q); q += 4 } else dur += dDur
                if (rf and 0x200 != 0) q += 4
                if (rf and 0x400 != 0) { if (first == null) first = u32(b, q).toInt(); q += 4 }
                if (rf and 0x800 != 0) q += 4
            }
        }
        // sample_is_non_sync_sample (bit 16) = 0 → keyframe
        return Traf(id, kid(b, tf, "tfdt"), dur, (first ?: dFlags) and 0x10000 == 0)
    }

    private fun tfdtOf(b: ByteArray, t: Bx) =
        if (b[t.at + 8].toInt() == 1) ByteBuffer.wrap(b, t.at + 12, 8).long else u32(b, t.at + 12)

    private fun setTfdt(b: ByteArray, t: Bx, v: Long) {
        if (b[t.at + 8].toInt() == 1) ByteBuffer.wrap(b, t.at + 12, 8).putLong(v) else ByteBuffer.wrap(b, t.at + 12, 4).putInt(v.toInt())
    }

    /** Một đoạn đã đọc: byte, track, các mảnh moof(+mdat) kèm giờ (ms) = giờ bắt đầu đoạn + tfdt. */
    private class Doan(val b: ByteArray, val top: List<Bx>, val tr: Map<Int, Trak>, val frags: List<Frag>)

    private fun doc(ctx: Context, s: RecSession, g: RecSegment): Doan {
        val b = RecStore.segFile(ctx, s, g).readBytes()
        val top = kids(b, 0, b.size)
        /**
         * first throws when no moov exists. Callers catch this through runCatching.
         */
        val tr = tracks(b, top.first { it.type == "moov" })
        val frags = top.withIndex().filter { it.value.type == "moof" }.mapNotNull { (i, x) ->
            var end = x.end; var j = i + 1
            while (j < top.size && top[j].type == "mdat") end = top[j++].end
            val t = kids(b, x.at + 8, x.end).filter { it.type == "traf" }.mapNotNull { traf(b, it, tr) }
            val v = t.firstOrNull { tr[it.id]?.video == true } ?: t.firstOrNull() ?: return@mapNotNull null
            // Example: tfdt 180000 at timescale 90000 adds 2000 ms to startMs. A missing track
            // falls back to 90000, and coerceAtLeast(1) prevents division by zero.
            val ms = g.startMs + (v.tfdt?.let { tfdtOf(b, it) } ?: 0L) * 1000 / (tr[v.id]?.scale ?: 90000L).coerceAtLeast(1)
            // A fragment is key only when its lead traf is video and starts on a sync sample.
            // Audio-only fragments never are.
            Frag(x, end, ms, tr[v.id]?.video == true && v.key)
        }
        return Doan(b, top, tr, frags)
    }

    /** Giờ của keyframe video gần nhất ≤ [ms]: điểm bắt đầu thật của đoạn xuất. */
    fun snapKeyframe(ctx: Context, s: RecSession, ms: Long): Long {
        val g = s.segments.lastOrNull { it.startMs <= ms } ?: return s.firstMs
        // If no fragment is usable or the segment can't be read, this falls back to the segment
        // start. A time before every segment gives s.firstMs.
        return runCatching { doc(ctx, s, g).frags.lastOrNull { it.key && it.ms <= ms }?.ms }.getOrNull() ?: g.startMs
    }

    /** Ước lượng dung lượng khoảng [fromMs, toMs] theo tỉ lệ thời gian trong từng đoạn. */
    fun uocLuongByte(s: RecSession, fromMs: Long, toMs: Long): Long = s.segments.sumOf { g ->
        val o = minOf(toMs, g.startMs + g.durMs) - maxOf(fromMs, g.startMs)
        // Example: a 60000 ms, 120 MB segment overlapping the range by 15000 ms counts as 30 MB.
        if (o <= 0 || g.durMs <= 0) 0L else g.bytes * o / g.durMs
    }

    fun export(ctx: Context, s: RecSession, fromMs: Long, toMs: Long, name: String,
               onProgress: (Int) -> Unit = {}): File? = noi(ctx, s, listOf(fromMs to toMs), name, onProgress)

    /** Nối các highlight (clip) của buổi thành một file; không có clip → null. */
    fun exportHighlight(ctx: Context, sessionId: String): File? {
        val s = RecStore.load(ctx, sessionId) ?: return null
        val c = s.clipsInRange().ifEmpty { return null }
        return noi(ctx, s, c.map { it.fromMs to it.toMs }, "highlight_${sessionId.take(8)}") {}
    }

    /** Ghi các khoảng nối tiếp vào cacheDir/[name].mp4; lỗi hoặc không có mảnh nào → null. */
    private fun noi(ctx: Context, s: RecSession, ranges: List<Pair<Long, Long>>, name: String,
                    onProgress: (Int) -> Unit): File? = runCatching {
        val out = File(ctx.cacheDir, "$name.mp4")
        val cur = HashMap<Int, Long>(); var seq = 0; var head = false
        // Each range starts at the keyframe at or before its requested start, so the clip can
        // begin earlier than asked.
        val viec = ranges.map { (a, z) -> val st = snapKeyframe(ctx, s, a)
            Triple(st, z, s.segments.filter { it.startMs + it.durMs > st && it.startMs < z }) }
        val tong = viec.sumOf { it.third.size }.coerceAtLeast(1); var xong = 0
        FileOutputStream(out).use { o ->
            for ((st, z, segs) in viec) {
                var daKey = false
                for (g in segs) {
                    val d = doc(ctx, s, g); val b = d.b
                    // ftyp and moov come from the first segment read only. Later segments
                    // contribute just moof+mdat.
                    if (!head) { d.top.filter { it.type == "ftyp" || it.type == "moov" }.forEach { o.write(b, it.at, it.size) }; head = true }
                    for (f in d.frags) {
                        // Fragments outside [st, z) are skipped, and so is everything before the
                        // first keyframe of each range, so every range opens on a keyframe.
                        if (f.ms < st || f.ms >= z || !(daKey || f.key)) continue
                        daKey = true
                        // Patches the in-memory copy just read. Sequence numbers run 1, 2, 3…
                        // across all ranges.
                        kid(b, f.moof, "mfhd")?.let { ByteBuffer.wrap(b, it.at + 12, 4).putInt(++seq) }
                        kids(b, f.moof.at + 8, f.moof.end).filter { it.type == "traf" }.forEach { x ->
                            val t = traf(b, x, d.tr) ?: return@forEach
                            // tfdt becomes the running total per track so the pieces play
                            // back-to-back. Fragments lasting 3000 then 2000 units get tfdt 0,
                            // then 3000.
                            t.tfdt?.let { setTfdt(b, it, cur[t.id] ?: 0L) }
                            cur[t.id] = (cur[t.id] ?: 0L) + t.dur
                        }
                        o.write(b, f.moof.at, f.end - f.moof.at)
                    }
                    // Progress is reported per segment. tong is at least 1 to avoid dividing by
                    // zero.
                    onProgress(++xong * 100 / tong)
                }
            }
        }
        // seq stays 0 when no fragment passed the filters, so the header-only file is deleted.
        if (seq == 0) { out.delete(); null } else out
    }.getOrNull()

    /** Mở bảng chia sẻ của Android cho file video. */
    fun share(ctx: Context, f: File, title: String) {
        // The authority packageName + ".files" has to match a declared FileProvider, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".files", f)
        val i = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK lets this start from a non-Activity context.
        ctx.startActivity(Intent.createChooser(i, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
