/*
 * Records a camera's fragmented MP4 stream from a go2rtc server into local files and never uploads
 * it. start builds the stream URL, creates a session and launches recordLoop on an IO coroutine.
 * The loop reads top-level ISO-BMFF boxes and keeps ftyp and moov as a header. It writes moof/mdat
 * data into numbered segment files and opens a new file only at a video keyframe, once the target
 * segment length has passed. Each file begins with the header plus a reserved free box, which
 * writeSidx overwrites with a segment index when the file closes. Session state is shared under
 * lock between callers and the loop, saved through RecStore after each change, and published
 * through the status flow.
 */
package vn.bririnix.referee.data.local

import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * GHI HÌNH TẠI MÁY — quay camera vào bộ nhớ trong, KHÔNG upload.
 *
 * Luồng: go2rtc /api/stream.mp4 → parse ISO-BMFF (ftyp+moov = header,
 * moof+mdat = dữ liệu) → ghi thành các file .mp4 riêng (mỗi đoạn mở ở
 * keyframe video, phát/seek được độc lập). Định kỳ dọn video cũ theo hạn mức.
 */
object LocalRecorder {

    private const val TAG = "LocalRecorder"
    /**
     * Upper bound and default for segment length; baoDoTreDangXem falls back to it when the delay
     * is zero or negative.
     */
    private const val SEG_MS = 4000L   // độ dài đoạn tối đa (ms)

    // độ dài đoạn theo độ trễ đang xem (baoDoTreDangXem)
    @Volatile private var segMsTheoTre = SEG_MS
    /**
     * Every segment reserves exactly this many bytes right after the header, and writeSidx
     * replaces them with sidx plus a free box of the same total, so media offsets never shift.
     */
    private const val SIDX_RESERVE = 512   // chỗ đệm dành cho atom sidx (byte)
    /**
     * Keeps the sidx within the reserve: 32 + 39*12 = 500 fits the 504-byte limit writeSidx
     * checks, while 40 refs would need 512.
     */
    private const val SIDX_MAX_REFS = 39   // số tham chiếu tối đa trong sidx
    /**
     * Counted on each segment open, so gc runs when every sixth new file is created.
     */
    private const val GC_EVERY_SEG = 6     // dọn đĩa sau mỗi 6 đoạn
    /**
     * Set by start; now() adds it so segment times, markers and session ids follow server time.
     */
    private var skewMs = 0L                // lệch giờ máy chủ so với máy
    // chống lặp log đứt luồng
    @Volatile private var loiCuoi = ""
    /**
     * Paired with loiCuoi so an identical stream error reaches CameraPicture at most once per 60 s
     * of elapsedRealtime.
     */
    @Volatile private var loiCuoiLuc = 0L

    /**
     * One whole top-level box with its header; bytes may be edited in place (tfdt rewrite) before
     * being written.
     */
    private class Box(val type: String, val bytes: ByteArray)

    /**
     * A stream that stalls longer than the 15 s read timeout throws, and recordLoop treats that
     * like a dropped stream and reconnects.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()

    /**
     * SupervisorJob keeps the scope usable after a failed child; the IO dispatcher fits the
     * blocking network and file work in recordLoop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Guards session and every read-modify-save of the session record, shared by mark, syncClips,
     * stop and the loop's closeSeg.
     */
    private val lock = Any()

    // phiên đang ghi
    @Volatile private var session: RecSession? = null
    /**
     * start refuses to launch while this job is active; stop cancels and clears it.
     */
    private var job: Job? = null

    // rút độ dài đoạn theo độ trễ đang xem: trễ − 4s, trong khoảng 1–4s
    fun baoDoTreDangXem(delaySec: Int) {
        // Example: delaySec 6 gives 6000 − 4000 = 2000 ms; delaySec 10 gives 6000, clamped to
        // 4000; delaySec 4 gives 0, clamped to 1000.
        segMsTheoTre = if (delaySec > 0)
            (delaySec * 1000L - 4000L).coerceIn(1000L, 4000L) else SEG_MS
    }

    /**
     * Updated by copy(...) of the current value, so readers always get a whole snapshot.
     */
    private val _status = MutableStateFlow(Status())
    val status: StateFlow<Status> = _status.asStateFlow()

    /** Giờ theo máy chủ: đồng hồ máy + độ lệch lúc bắt đầu ghi. */
    private fun now(): Long = System.currentTimeMillis() + skewMs

    /** cameraUrl của go2rtc (có ?src=…) + (lowQuality → luồng _sub) →
     *  URL mp4. Không parse được = null. */
    fun mp4UrlFrom(cameraUrl: String, lowQuality: Boolean = false): String? {
        val u = cameraUrl.trim()
        if (!u.startsWith("http", true)) return null
        // src is taken raw up to the next &, so any percent-encoding passes through unchanged.
        val src = Regex("[?&]src=([^&]+)").find(u)?.groupValues?.get(1) ?: return null
        val base = Regex("^(https?://[^/]+)").find(u)?.groupValues?.get(1) ?: return null
        val name = if (lowQuality && !src.endsWith("_sub")) "${src}_sub" else src
        return "$base/api/stream.mp4?src=$name"
    }

    fun start(ctx: Context, cameraUrl: String, matchId: String, title: String,
              p1: String, p2: String, serverSkewMs: Long, budgetMb: Int,
              lowQuality: Boolean = false) {
        // A second start while a job runs is ignored, even for another camera or match.
        if (job?.isActive == true) return
        // On an unusable URL only error is set; the recording flag and session keep their previous
        // values.
        val url = mp4UrlFrom(cameraUrl, lowQuality) ?: run {
            _status.value = _status.value.copy(error = "Chỉ ghi được khi camera đi qua go2rtc (URL http…?src=…)")
            return
        }
        skewMs = serverSkewMs
        val app = ctx.applicationContext
        // Id is the first eight characters of matchId plus server-adjusted ms, e.g.
        // "abcdef12_<now>".
        val id = "${matchId.take(8)}_${now()}"
        val s = RecSession(id, matchId, title, p1, p2, now())
        // Session is published before saving and before the loop starts, so markers sent right
        // away attach to it.
        synchronized(lock) { session = s }
        RecStore.save(app, s)
        // startedMs is server time and startedDeviceMs the device clock; budgetBytes is whatever
        // RecStore.budgetThucTe allows for the requested MB.
        _status.value = Status(recording = true, sessionId = id, startedMs = s.startedMs,
            startedDeviceMs = System.currentTimeMillis(),
            usedBytes = RecStore.totalBytes(app),
            budgetBytes = RecStore.budgetThucTe(app, budgetMb.toLong() * 1024 * 1024),
            freeBytes = RecStore.freeBytes(app))
        val mb = 1024 * 1024
        CameraPicture.ghi("GHI HINH: bat dau phien $id (tran $matchId, han muc ${_status.value.budgetBytes / mb} MB, o trong ${_status.value.freeBytes / mb} MB)")
        // Budget is converted to bytes in Long arithmetic, so large MB values do not overflow Int.
        job = scope.launch { recordLoop(app, url, budgetMb * 1024L * 1024L) }
    }

    fun stop(ctx: Context) {
        // Cancellation is cooperative: the loop can still be inside a blocking read, and its
        // closeSeg may run after session is cleared, which is why closeSeg reloads by segment id.
        job?.cancel(); job = null
        val app = ctx.applicationContext
        synchronized(lock) {
            val s = session
            if (s != null) {
                // endedMs is stamped with server-adjusted time; the segment list is whatever the
                // in-memory session holds.
                RecStore.save(app, s.copy(endedMs = now()))
                CameraPicture.ghi("GHI HINH: dung phien ${s.id} (${s.segments.size} doan, ${s.bytes / (1024 * 1024)} MB)")
            }
            session = null
        }
        // segments and bytes keep their last values for display.
        _status.value = _status.value.copy(recording = false, sessionId = null)
    }

    /** Đánh dấu mốc tại thời điểm bấm. */
    fun mark(ctx: Context, type: String, label: String) {
        markAt(ctx, type, label, now())
    }

    /**
     * Without a session this does nothing; markers are appended in call order and duplicates are
     * kept.
     */
    fun markAt(ctx: Context, type: String, label: String, atMs: Long) {
        val app = ctx.applicationContext
        synchronized(lock) {
            val s = session ?: return
            val m = s.copy(markers = s.markers + RecMarker(atMs = atMs, type = type, label = label))
            session = m; RecStore.save(app, m)
        }
    }

    /** Đồng bộ danh sách highlight vào phiên (mốc tính từ giờ bắt đầu trận). */
    fun syncClips(ctx: Context, matchStartMs: Long, highlights: List<HighlightClip>) {
        // A zero or negative match start means it is unknown, so clips are left unchanged.
        if (matchStartMs <= 0) return
        val app = ctx.applicationContext
        synchronized(lock) {
            val s = session ?: return
            // Replaces the whole clip list. Example: atSec 30, preSec 10, postSec 5 gives
            // M+20000..M+35000; atSec 5, preSec 10 clamps the start to M.
            val clips = highlights.map {
                RecClip(id = it.id,
                    fromMs = matchStartMs + 1000L * (it.atSec - it.preSec).coerceAtLeast(0),
                    toMs = matchStartMs + 1000L * (it.atSec + it.postSec),
                    trigger = it.trigger, label = it.label)
            }
            val m = s.copy(clips = clips)
            session = m; RecStore.save(app, m)
        }
    }

    // ---- vòng ghi -----------------------------------------------------------

    private suspend fun recordLoop(ctx: Context, url: String, budget: Long) {
        // coroutineScope makes isActive reflect cancellation of this job.
        coroutineScope {
            // segN keeps counting across reconnects, so file names in one run do not collide.
            var segN = 0; var gc = 0
            while (isActive) {
                try {
                    val req = Request.Builder().url(url).build()
                    val resp = http.newCall(req).execute()
                    // A non-2xx response is closed and thrown so it takes the same reconnect path.
                    if (!resp.isSuccessful) { resp.close(); throw IllegalStateException("HTTP ${resp.code}") }
                    _status.value = _status.value.copy(error = null)
                    DataInputStream(BufferedInputStream(resp.body!!.byteStream(), 128 * 1024)).use { ins ->
                        val initBuf = ByteArrayOutputStream()
                        // Empty until moov arrives, so earlier moofs never count as video, though
                        // the first moof still opens a file because none is open yet.
                        var videoTracks: Set<Int> = emptySet()
                        var out: FileOutputStream? = null; var segFile: File? = null
                        // segStart is server time; segBytes counts only bytes written after header
                        // and reserve.
                        var segStart = 0L; var segBytes = 0L; var segSid: String? = null
                        // First tfdt seen per track in the current segment; cleared on each new
                        // file so every file's timeline starts near zero.
                        val tsOf = HashMap<Int, Long>()
                        // Defaults apply when moov lacks readable values; hdrLen is where the free
                        // reserve begins.
                        var trackId = 1; var tscale = 90000L; var hdrLen = 0L
                        // sidx: vị trí moof (tính từ sau đệm sidx) + DTS tương đối của từng keyframe video
                        val moofOff = ArrayList<Long>(); val dts = ArrayList<Long>()
                        // lastDur is the last positive gap between video DTS values; lastDts +
                        // lastDur estimates the segment end time.
                        var lastDts = 0L; var lastDur = 0L

                        // Does nothing when no file is open. A file with no media after its header
                        // is deleted instead of recorded.
                        fun closeSeg() {
                            val f = segFile ?: return
                            try { out?.flush(); out?.close() } catch (_: Throwable) {}
                            out = null; segFile = null
                            if (segBytes <= 0) { f.delete(); return }
                            // Index is written into the closed file before the segment is
                            // registered.
                            writeSidx(f, hdrLen, moofOff, dts, segBytes, lastDts + lastDur, tscale, trackId)
                            synchronized(lock) {
                                val sid = segSid ?: return
                                val s = session
                                // nạp lại bản trên đĩa để không ghi đè dữ liệu đã lưu
                                val cur = RecStore.load(ctx, sid) ?: s?.takeIf { it.id == sid } ?: return
                                val m = cur.copy(segments = cur.segments +
                                    RecSegment(f.name, segStart, now() - segStart, segBytes))
                                RecStore.save(ctx, m)
                                // Status is touched only if the segment belongs to the still-live
                                // session.
                                if (s?.id == sid) {
                                    session = m
                                    _status.value = _status.value.copy(
                                        segments = m.segments.size, bytes = m.bytes)
                                }
                            }
                        }

                        while (isActive) {
                            // null on end of stream or a bad size ends this connection; after
                            // closeSeg the outer loop reconnects at once, without the 2 s delay.
                            val box = readBox(ins) ?: break
                            when (box.type) {
                                "ftyp" -> initBuf.write(box.bytes)
                                "moov" -> {
                                    initBuf.write(box.bytes)
                                    // Track info is refreshed from each moov read.
                                    videoTracks = videoTrackIds(box.bytes)
                                    // The first video track drives sidx and timescale; 1 if no
                                    // video track was found.
                                    trackId = videoTracks.firstOrNull() ?: 1
                                    tscale = timescaleOf(box.bytes, trackId)
                                }
                                else -> {
                                    if (box.type == "moof") {
                                        // chỉ tách đoạn ở keyframe video để đoạn mới mở được ngay
                                        val trk = trackIdOf(box.bytes)
                                        val isVid = trk in videoTracks
                                        // Audio moofs are never keyframes here, so only video can
                                        // cut a segment.
                                        val key = isVid && isKeyFrame(box.bytes)
                                        // Example: with a 2000 ms target and keyframes each
                                        // second, the keyframe at 2 s cuts; a non-key moof at 5 s
                                        // does not.
                                        if (segFile == null || (now() - segStart >= segMsTheoTre && key)) {
                                            closeSeg()
                                            // đĩa sắp đầy: dừng ghi để không ảnh hưởng trận đấu
                                            if (RecStore.diskGuard(ctx)) {
                                                val mb = 1024 * 1024
                                                CameraPicture.ghi("GHI HINH: DUNG VI DIA SAP DAY (trong ${RecStore.freeBytes(ctx) / mb} MB)")
                                                _status.value = _status.value.copy(error = "⚠ Đĩa máy sắp đầy — ĐÃ DỪNG GHI HÌNH để bảo vệ trận đấu. Dọn video cũ (Xem lại / GIKIDI Studio) rồi bật ghi lại.")
                                                // stop cancels this job and clears session;
                                                // return@use leaves the read loop and cancellation
                                                // then ends the outer loop.
                                                stop(ctx)
                                                return@use
                                            }
                                            // A session cleared by stop also ends reading.
                                            val id = session?.id ?: return@use
                                            segN++
                                            File(RecStore.dir(ctx, id), "%06d.mp4".format(segN)).also {
                                                segFile = it; out = FileOutputStream(it); segStart = now(); segBytes = 0L; segSid = id
                                                tsOf.clear()
                                                // Every file repeats the full header, so each plays
                                                // alone.
                                                out!!.write(initBuf.toByteArray()); hdrLen = initBuf.size().toLong()
                                                // đệm chỗ cho sidx, ghi đè khi đóng đoạn
                                                out!!.write(freeBox(SIDX_RESERVE))
                                                moofOff.clear(); dts.clear()
                                                lastDts = 0; lastDur = 0
                                            }
                                            gc++
                                            if (gc >= GC_EVERY_SEG) {
                                                gc = 0
                                                // gc gets the effective budget and reports removed
                                                // bytes; a positive result is logged.
                                                val tr = RecStore.gc(ctx, RecStore.budgetThucTe(ctx, budget))
                                                if (tr > 0) CameraPicture.ghi("DON DIA: xoa ${tr / (1024 * 1024)} MB video cu (han muc ${RecStore.budgetThucTe(ctx, budget) / (1024 * 1024)} MB)")
                                                _status.value = _status.value.copy(usedBytes = RecStore.totalBytes(ctx), freeBytes = RecStore.freeBytes(ctx))
                                            }
                                        }
                                        // Stays −1 for non-video or trackless moofs, which then
                                        // feed no sidx timing.
                                        var thisDts = -1L
                                        if (trk > 0) {
                                            // gốc DTS của track trong đoạn; tfdt được ghi lại tính từ gốc này
                                            val base = tsOf.getOrPut(trk) { tfdt(box.bytes, -1) }
                                            val abs = tfdt(box.bytes, base)
                                            // Clamping keeps timestamps earlier than the base from
                                            // going negative.
                                            if (isVid) thisDts = (abs - base).coerceAtLeast(0)
                                        }
                                        if (thisDts >= 0) {
                                            // The offset is segBytes before this moof is written,
                                            // so it is measured from the end of the reserve; at
                                            // most 2000 keyframes are kept.
                                            if (key && moofOff.size < 2000) { moofOff.add(segBytes); dts.add(thisDts) }
                                            // Non-positive gaps leave lastDur unchanged.
                                            val d = thisDts - lastDts; if (d > 0) lastDur = d; lastDts = thisDts
                                        }
                                    }
                                    // ghi box & đếm dung lượng
                                    out?.write(box.bytes)
                                    segBytes += box.bytes.size
                                }
                            }
                        }
                        // Finishes the partial segment when the stream ends or the job is
                        // cancelled.
                        closeSeg()
                    }
                } catch (e: CancellationException) {
                    // Rethrown so cancellation stops the loop instead of reconnecting.
                    throw e
                } catch (e: Exception) {
                    // go2rtc chết / rớt stream → nối lại sau 2s (tới khi bị hủy)
                    Log.w(TAG, "đứt stream: ${e.message}")
                    val line = "${e.javaClass.simpleName}: ${e.message?.take(100)}"
                    val t = SystemClock.elapsedRealtime()
                    // Logged when the text differs from the last one or 60 s have passed.
                    if (line != loiCuoi || t - loiCuoiLuc > 60_000) {
                        CameraPicture.ghi("GHI HINH: dut luong tu go2rtc — $line (tu noi lai)")
                        loiCuoi = line; loiCuoiLuc = t
                    }
                    _status.value = _status.value.copy(error = e.message)
                    // The delay is cancellable, so stop does not wait the full 2 s.
                    delay(2000)
                }
            }
        }
    }

    // ---- ISO-BMFF --------------------------------------------------------

    private fun readBox(ins: DataInputStream): Box? = try {
        val head = ByteArray(8); ins.readFully(head)
        // Big-endian 32-bit size read as unsigned; then the four ASCII type bytes.
        val size32 = be32(head, 0).toLong() and 0xFFFFFFFFL
        val type = String(head, 4, 4, Charsets.US_ASCII)
        var boxSize = size32; var full = head
        // Size 1 means a 64-bit largesize follows; size 0 gives a negative rest and ends reading.
        if (size32 == 1L) {
            val ext = ByteArray(8); ins.readFully(ext)
            boxSize = ByteBuffer.wrap(ext).long; full = head + ext
        }
        val restL = boxSize - full.size
        // Rejects sizes below the header or near 2 GiB; any read exception also returns null, so a
        // truncated stream ends this connection.
        if (restL < 0 || restL > Int.MAX_VALUE - 16L) null
        else { val body = readBody(ins, restL.toInt()); Box(type, full + body) }
    } catch (e: Exception) { null }

    /** Đọc đúng len byte theo từng khúc; bộ đệm chỉ lớn dần theo dữ liệu thực nhận. */
    private fun readBody(ins: DataInputStream, len: Int): ByteArray {
        // Initial capacity is capped so a bogus large size does not allocate up front.
        val out = ByteArrayOutputStream(minOf(len, 64 * 1024))
        val chunk = ByteArray(64 * 1024)
        var left = len
        while (left > 0) {
            val n = ins.read(chunk, 0, minOf(left, chunk.size))
            // Stream end before len bytes raises EOFException, which readBox turns into null.
            if (n < 0) throw EOFException()
            out.write(chunk, 0, n); left -= n
        }
        return out.toByteArray()
    }

    /**
     * Signed Int; callers mask with 0xFFFFFFFFL when they need unsigned.
     */
    private fun be32(b: ByteArray, i: Int) =
        ((b[i].toInt() and 0xFF) shl 24) or ((b[i + 1].toInt() and 0xFF) shl 16) or
        ((b[i + 2].toInt() and 0xFF) shl 8) or (b[i + 3].toInt() and 0xFF)

    /** moof có IDR không — theo default_sample_flags của tfhd; không đọc được = coi là keyframe. */
    private fun isKeyFrame(moof: ByteArray): Boolean {
        // Only the first tfhd is examined, so a moof with several trafs is judged by its first.
        val tf = indexOfAscii(moof, "tfhd", 0) // version+flags @+4, trackId @+8
        if (tf >= 0) {
            val flags = be32(moof, tf + 4)
            // Skips version/flags and track_ID to reach the first optional field.
            var p = tf + 8 + 4
            if (flags and 0x1 != 0) p += 8                  // base_data_offset
            if (flags and 0x2 != 0) p += 4                  // sample_description_index
            if (flags and 0x8 != 0) p += 4                  // default_sample_duration
            if (flags and 0x10 != 0) p += 4                 // default_sample_size
            if (flags and 0x20 != 0) {                      // default_sample_flags
                if (p + 4 > moof.size) return true          // dữ liệu thiếu: không loại bỏ
                // Tests bit 16 of the flags word. Example: 0x01010000 is non-sync, so false;
                // 0x02000000 gives true.
                return (be32(moof, p).toLong() ushr 16 and 0x1) == 0L  // sample_is_non_sync_sample = 0
            }
        }
        return true
    }

    private fun trackIdOf(moof: ByteArray): Int {
        val tf = indexOfAscii(moof, "tfhd", 0)
        // 0 when no tfhd is found; recordLoop then skips tfdt handling.
        return if (tf >= 0 && tf + 12 <= moof.size) be32(moof, tf + 8) else 0
    }

    /** Đọc baseMediaDecodeTime (tfdt); nếu base >= 0 thì ghi lại thành (giá trị − base). Trả giá trị gốc. */
    private fun tfdt(moof: ByteArray, base: Long): Long {
        // The version byte sits at type+4; the value starts at type+8, 8 bytes in version 1, else
        // 4.
        val i = indexOfAscii(moof, "tfdt", 0)
        if (i < 0) return 0L
        val v = moof[i + 4].toInt() and 0xFF
        return if (v == 1) {
            // The value is rewritten in place inside the moof bytes; the original is returned.
            if (i + 16 > moof.size) return 0L; val abs = ByteBuffer.wrap(moof, i + 8, 8).long
            if (base >= 0) ByteBuffer.wrap(moof, i + 8, 8).putLong(abs - base); abs
        } else {
            if (i + 12 > moof.size) return 0L; val abs = be32(moof, i + 8).toLong() and 0xFFFFFFFFL
            // Version 0 keeps 32 bits, so abs − base is truncated to Int.
            if (base >= 0) ByteBuffer.wrap(moof, i + 8, 4).putInt((abs - base).toInt()); abs
        }
    }

    /**
     * Size and "free" header, then zeros.
     */
    private fun freeBox(size: Int): ByteArray =
        ByteArray(size).also { ByteBuffer.wrap(it).putInt(size).put("free".toByteArray(Charsets.US_ASCII)) }

    /** Ghi sidx của một đoạn ĐÃ ĐÓNG vào chỗ đệm. Lỗi thì bỏ qua — đoạn vẫn phát được.
     *  Chỉ ghi khi thoả mọi điều kiện — không bao giờ ghi nửa vời. */
    private fun writeSidx(file: File, at: Long, offs: List<Long>, dts: List<Long>,
                          mediaBytes: Long, endDts: Long,
                          timescale: Long, trackId: Int) {
        try {
        // At least two keyframes are needed; at ≤ 0 means no header was written.
        if (offs.size < 2 || at <= 0 || timescale <= 0) return
        // gộp tham chiếu để không vượt SIDX_MAX_REFS
        var stride = 1
        // Smallest stride with ceil(count/stride) ≤ 39. Example: 100 keyframes need stride 3,
        // giving 34 refs.
        while ((offs.size + stride - 1) / stride > SIDX_MAX_REFS) stride++
        val kOff = ArrayList<Long>(); val kDts = ArrayList<Long>()
        for (i in offs.indices step stride) { kOff.add(offs[i]); kDts.add(dts[i]) }
        val n = kOff.size
        if (n < 2) return
        // Offsets and times must rise strictly, or no index is written.
        for (i in 1 until n) if (kOff[i] <= kOff[i - 1] || kDts[i] <= kDts[i - 1]) return // phải TĂNG CHẶT
        // The last reference must have a positive size and duration.
        if (kOff[n - 1] >= mediaBytes || endDts <= kDts[n - 1]) return                    // tầm dương thật
        // 32 bytes for size, type, version/flags, reference_ID, timescale, earliest time,
        // first_offset, reserved and count, plus 12 per reference.
        val bodySize = 32 + n * 12
        if (bodySize > SIDX_RESERVE - 8) return
        val freeSize = SIDX_RESERVE - bodySize
        val buf = ByteBuffer.allocate(SIDX_RESERVE)
        buf.putInt(bodySize); buf.put("sidx".toByteArray(Charsets.US_ASCII))
        buf.putInt(0)                          // version 0 + flags 0
        buf.putInt(trackId)
        buf.putInt(timescale.toInt())
        // first_offset runs from the end of sidx past the trailing free box. Example: n=3 gives
        // body 68 and free 444, so a moof at media offset 0 gets 444.
        buf.putInt(kDts[0].toInt()); buf.putInt((kOff[0] + freeSize).toInt())
        buf.putShort(0); buf.putShort(n.toShort())
        for (i in 0 until n) {
            val segEnd = if (i + 1 < n) kOff[i + 1] else mediaBytes
            val dur = if (i + 1 < n) kDts[i + 1] - kDts[i] else endDts - kDts[i]
            // Referenced size reaches the next kept keyframe or the end of media.
            buf.putInt(((segEnd - kOff[i]).coerceAtLeast(1) and 0x7FFFFFFFL).toInt()) // reference_type = 0 (media)
            buf.putInt(dur.coerceAtLeast(1).toInt())
            buf.putInt(-1879048192)       // 0x90000000: starts_with_SAP = 1, SAP_type = 1
        }
        buf.putInt(freeSize); buf.put("free".toByteArray(Charsets.US_ASCII))
        // Overwrites exactly the reserve at the header end, leaving media untouched.
        RandomAccessFile(file, "rw").use { it.seek(at); it.write(buf.array(), 0, SIDX_RESERVE) }
        } catch (e: Throwable) {
            Log.w(TAG, "sidx lỗi (bỏ qua, đoạn vẫn phát được): ${e.message}")
        }
    }

    /** timescale của track = mdhd đứng sau tkhd của nó trong moov. */
    private fun timescaleOf(moov: ByteArray, trackId: Int): Long {
        // Pairs each tkhd with the first mdhd found after it.
        var at = 0
        while (true) {
            val th = indexOfAscii(moov, "tkhd", at); if (th < 0) break
            at = th + 4
            // tkhd track_ID follows version/flags and creation/modification times (4 bytes each in
            // version 0).
            var p = th + 4; val v = moov[p].toInt() and 0xFF; p += 12
            if (v == 1) p += 8                      // creation/modification: 8 byte khi version 1
            val tid = if (p + 4 <= moov.size) be32(moov, p) else 0
            val md = indexOfAscii(moov, "mdhd", th)
            if (md < 0) break
            if (tid == trackId) {
                // mdhd uses the same layout, so timescale sits where tkhd keeps track_ID.
                var q = md + 4; val mv = moov[q].toInt() and 0xFF; q += 12
                if (mv == 1) q += 8
                if (q + 4 <= moov.size) return be32(moov, q).toLong() and 0xFFFFFFFFL
            }
        }
        return 90000L  // mặc định khi không đọc được
    }

    /** track_ID của các track video trong moov (hdlr=vide), theo thứ tự xuất hiện. */
    private fun videoTrackIds(moov: ByteArray): Set<Int> {
        // Insertion order is kept so firstOrNull yields the first video track listed.
        val ids = LinkedHashSet<Int>()
        var at = 0
        while (true) {
            val hdlr = indexOfAscii(moov, "hdlr", at); if (hdlr < 0) break
            at = hdlr + 4
            // handler_type nằm ở hdlr+8 (version+flags) +4 (pre_defined) = +12
            if (hdlr + 16 <= moov.size && String(moov, hdlr + 12, 4, Charsets.US_ASCII) == "vide") {
                // tkhd của cùng trak đứng trước hdlr
                val tkhd = lastIndexOfAscii(moov, "tkhd", hdlr); if (tkhd < 0) continue
                var p = tkhd + 4; val v = moov[p].toInt() and 0xFF; p += 12
                if (v == 1) p += 8
                if (p + 4 <= moov.size) ids.add(be32(moov, p))
            }
        }
        return ids
    }

    /**
     * Last match starting before `before`, or −1.
     */
    private fun lastIndexOfAscii(b: ByteArray, s: String, before: Int): Int {
        var best = -1; var at = 0
        while (true) { val i = indexOfAscii(b, s, at); if (i < 0 || i >= before) return best; best = i; at = i + 1 }
    }

    private fun indexOfAscii(b: ByteArray, s: String, from: Int = 0): Int {
        val p = s.toByteArray(Charsets.US_ASCII)
        // Byte-by-byte search; the range is empty when the array is shorter than the pattern.
        for (i in from.coerceAtLeast(0)..(b.size - p.size)) {
            var ok = true
            for (j in p.indices) if (b[i + j] != p[j]) { ok = false; break }
            if (ok) return i
        }
        return -1
    }

    /**
     * Snapshot for the UI: usedBytes, freeBytes and budgetBytes are refreshed at start and on gc,
     * while segments and bytes are refreshed as each segment closes.
     */
    data class Status(
        val recording: Boolean = false, val sessionId: String? = null,
        val startedMs: Long = 0, val startedDeviceMs: Long = 0,
        val segments: Int = 0,
        val bytes: Long = 0, val usedBytes: Long = 0, val budgetBytes: Long = 0,
        val freeBytes: Long = 0,
        val error: String? = null
    )
}
