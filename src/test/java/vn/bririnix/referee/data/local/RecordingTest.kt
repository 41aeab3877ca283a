package vn.bririnix.referee.data.local

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import vn.bririnix.referee.MainActivity
import vn.bririnix.referee.stubs.Go2rtcBox
import vn.bririnix.referee.ui.i18n.I18n
import vn.bririnix.referee.ui.replay.ClipCutScreen

/** Stops the recorder and returns its session once the segment being written at the stop has joined it. */
internal fun stopRecording(ctx: Context, id: String): RecSession {
    // `stop` can return while the last segment is still being added to the session.
    LocalRecorder.stop(ctx)
    // Segment names sort in time order, so sorted file names can be compared with the session's
    // list.
    val files = { RecStore.dir(ctx, id).list()!!.filter { it.endsWith(".mp4") }.sorted() }
    val until = System.currentTimeMillis() + 5_000
    // Poll until the session names exactly the .mp4 files on disk, for at most 5 s.
    while (RecStore.load(ctx, id)!!.segments.map { it.file } != files()) {
        check(System.currentTimeMillis() < until) { "segment files outside the session: ${files()}" }
        Thread.sleep(50)
    }
    return RecStore.load(ctx, id)!!
}

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    private val box = Go2rtcBox()

    @Before fun up() { box.start() }
    /**
     * The recorder is stopped before the box, even after a failed test.
     */
    @After fun down() { LocalRecorder.stop(ctx); box.stop() }

    /** Free disk space as StatFs reports it to RecStore (4 KB blocks). */
    private fun disk(freeMb: Int) = ShadowStatFs.registerStats(File("/"), 8_000_000, freeMb * 256, freeMb * 256)

    private fun record(ms: Long): RecSession {
        // 20_000 MB is 5_120_000 free blocks of 4 KB, out of 8_000_000.
        disk(20_000)
        LocalRecorder.baoDoTreDangXem(5)   // đoạn 1 s
        LocalRecorder.start(ctx, "${box.baseUrl}/api/stream.mp4?src=table1", "m-103", "Bàn 1", "An", "Bình", 0, 2000)
        // `start` sets the session id at once.
        val id = LocalRecorder.status.value.sessionId!!
        // Wall-clock time: 5500 ms should give at least two segments.
        Thread.sleep(ms)
        return stopRecording(ctx, id)
    }

    /**
     * An MP4 box starts with a 4-byte big-endian size, then a 4-char type. `find` returns the
     * offset of the first child of type `t` and throws if there is none.
     */
    private class Box(val type: String, val b: ByteArray, val at: Int, val size: Int) {
        fun find(t: String, from: Int = at + 8): Int =
            (from until at + size - 4).first { String(b, it + 4, 4, Charsets.US_ASCII) == t }
        /**
         * ByteBuffer reads big-endian by default, as MP4 stores numbers.
         */
        fun int(i: Int) = ByteBuffer.wrap(b, i, 4).int
    }
    /**
     * Walks the top-level boxes, each step adding the current box's 32-bit size.
     */
    private fun boxes(b: ByteArray): List<Box> = generateSequence(0) { it + ByteBuffer.wrap(b, it, 4).int }
        .takeWhile { it < b.size }.map { Box(String(b, it + 4, 4, Charsets.US_ASCII), b, it, ByteBuffer.wrap(b, it, 4).int) }.toList()

    @Test fun recordingFromGo2rtcWritesPlayableSegments() {
        val s = record(5500)
        assertTrue("segments: ${s.segments.size}", s.segments.size >= 2)
        assertTrue(s.endedMs > 0 && s.bytes > 0)
        for (g in s.segments) {
            val f = RecStore.segFile(ctx, s, g)
            // `bytes` counts only the fragments: the file also holds the ftyp and moov header
            // before the first moof.
            assertEquals(f.length(), g.bytes + f.readBytes().let { b -> boxes(b).takeWhile { it.type != "moof" }.sumOf { it.size } })
            // Each segment carries its own header, so it plays on its own.
            assertEquals(listOf("ftyp", "moov"), boxes(f.readBytes()).take(2).map { it.type })
        }
        assertEquals(listOf(s), RecStore.list(ctx))
    }

    @Test fun cutAndExportGiveOneMp4OfTheCutLength() {
        val s = record(5500)
        // The cut runs from 1.2 s after the first frame to the last one.
        val from = s.firstMs + 1200; val to = s.lastMs
        assertTrue(to - from >= 1500)
        val a = ClipExporter.snapKeyframe(ctx, s, from)
        // The cut snaps back to a keyframe at most 1 s before `from`.
        assertTrue(a in from - 1000..from)
        var pct = 0
        // `export` returns null on failure, and progress should end at 100.
        val f = ClipExporter.export(ctx, s, from, to, "cut_test") { pct = it }!!
        assertEquals(100, pct)
        val top = boxes(f.readBytes())
        assertEquals(listOf("ftyp", "moov"), top.take(2).map { it.type })
        val moofs = top.filter { it.type == "moof" }
        // Every moof has its mdat.
        assertEquals(moofs.size, top.count { it.type == "mdat" })
        // tfdt liền mạch từ 0; thời lượng cộng dồn = độ dài đoạn cắt
        val mdhd = top[1].find("mdhd"); val scale = top[1].int(mdhd + 20)
        var t = 0L
        moofs.forEachIndexed { i, m ->
            val tfhd = m.find("tfhd"); val tfdt = m.find("tfdt")
            // The mfhd sequence number follows the header and version/flags (+12) and counts from
            // 1.
            assertEquals(i + 1, m.int(m.find("mfhd") + 12))
            // A 64-bit tfdt, version 1, holds the decode time at +12. Each fragment must start
            // where the last one ended.
            assertEquals(t, ByteBuffer.wrap(m.b, tfdt + 12, 8).long)
            // This reads tfhd's default sample flags at +24, after track id, default duration and
            // default size. 0x10000 is the non-sync-sample bit.
            if (i == 0) assertEquals(0, m.int(tfhd + 24) and 0x10000)   // mở bằng keyframe
            // Fragment length is default sample duration × trun sample count, with the count at
            // +12.
            t += m.int(tfhd + 16).toLong() * m.int(m.find("trun") + 12)
        }
        // Length is measured from the snapped keyframe `a`, within 200 ms. E.g. at timescale
        // 90000, t = 162000 is 1800 ms.
        assertEquals((to - a).toDouble(), t * 1000.0 / scale, 200.0)
        // The size estimate lies between 1 byte and the whole session.
        assertTrue(ClipExporter.uocLuongByte(s, from, to) in 1..s.bytes)
    }

    @Test fun clipCutScreenExportsTheCutIntoTheLibrary() {
        val s = record(5000)
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { it.setContent { ClipCutScreen(s.id, s.firstMs + 2500) {} } }
            rule.onNodeWithText(I18n.s.ccQr).performClick()
            // The export finishes in the background, so wait until the clip is in the library.
            rule.waitUntil(15_000) { ClipStore.list(ctx).isNotEmpty() }
            rule.onNodeWithText(I18n.s.ccShare).performClick()
            // Sharing starts a chooser, and the real intent rides in its EXTRA_INTENT.
            val share = shadowOf(ctx as Application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("video/mp4", share.type)
        }
        val c = ClipStore.list(ctx).single()
        assertEquals(s.id, c.sessionId)
        assertEquals(listOf("ftyp", "moov", "moof"), boxes(ClipStore.fileOf(ctx, c).readBytes()).take(3).map { it.type })
    }

    @Test fun clipLinkServesTheFileAndRefusesAnUnknownToken() {
        // 300_000 bytes cycling through 0..255, so any offset slip shows in the comparison.
        val f = File(ctx.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }
        val token = ClipShare.register(f, ctx)
        // The port comes from the property set in the companion object.
        val url = URL("http://127.0.0.1:${ClipShare.PORT}/clip/$token.mp4")
        assertTrue(f.readBytes().contentEquals(url.readBytes()))
        // Progress is marked done after the reply has gone out.
        Thread.sleep(200)
        assertTrue(ClipShare.progressOf(token)!!.done)
        assertEquals(100, ClipShare.progressOf(token)!!.percent)
        // A token of the right length that was never registered.
        val unknown = URL("http://127.0.0.1:${ClipShare.PORT}/clip/${"0".repeat(32)}.mp4")
        assertEquals(404, (unknown.openConnection() as HttpURLConnection).responseCode)
    }

    @Test fun gcDropsTheOldestUnpinnedSegmentsFirst() {
        // Each session has two 1000-byte segments, at t0 and t0 + 1000, written to disk and saved.
        fun ses(id: String, t0: Long, pinned: Boolean) = RecSession(id, "m-103", startedMs = t0, endedMs = t0 + 2000, pinned = pinned,
            segments = (0..1).map { RecSegment("00000$it.mp4", t0 + it * 1000L, 1000, 1000) })
            .also { s -> s.segments.forEach { RecStore.segFile(ctx, s, it).writeBytes(ByteArray(1000)) }; RecStore.save(ctx, s) }
        // "a" is the oldest unpinned session. "b" is older still but pinned. "c" is the newest.
        ses("a", 1000, false); ses("b", 0, true); ses("c", 5000, false)
        // The total is 6000 bytes and the limit 4500. Both of a's segments go, freeing 2000, while
        // pinned "b" is spared even though it is older.
        assertEquals(2000, RecStore.gc(ctx, RecStore.totalBytes(ctx) - 1500))
        assertNull(RecStore.load(ctx, "a"))   // hết đoạn và đã dừng: xoá cả buổi
        assertEquals(2, RecStore.load(ctx, "b")!!.segments.size)
        assertEquals(2, RecStore.load(ctx, "c")!!.segments.size)
    }

    @Test fun diskGuardStopsRecording() {
        // 100 MB free is low enough for the guard to stop the recording.
        disk(100)
        LocalRecorder.start(ctx, "${box.baseUrl}/stream.html?src=table1", "m-103", "Bàn 1", "An", "Bình", 0, 2000)
        val id = LocalRecorder.status.value.sessionId!!
        val until = System.currentTimeMillis() + 10_000
        // Wait up to 10 s for the recorder to stop itself.
        while (LocalRecorder.status.value.recording && System.currentTimeMillis() < until) Thread.sleep(100)
        assertFalse(LocalRecorder.status.value.recording)
        assertNotNull(LocalRecorder.status.value.error)
        // The stopped session keeps no segment.
        assertTrue(RecStore.load(ctx, id)!!.segments.isEmpty())
    }

    companion object {
        /**
         * Set when the class loads, before any test runs.
         */
        init { System.setProperty("referee.clip.port", "17355") }
    }
}
