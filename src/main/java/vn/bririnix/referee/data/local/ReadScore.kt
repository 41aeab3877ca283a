package vn.bririnix.referee.data.local

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/**
 * Đọc điểm: dùng bộ đọc TextToSpeech tiếng Việt (đọc kèm tên) nếu dùng được,
 * không thì phát file mp3 số trong assets (diem/0..400).
 *
 * Điểm nhận liên tiếp trong khoảng [GOM_MS] được gom lại và đọc một lượt
 * "tên + tổng điểm".
 */
object ReadScore {
    private val VI = Locale("vi", "VN")

    /** Số lớn nhất có file mp3. */
    private const val MAX_SO = 400

    /** Khoảng gom điểm trước khi đọc một lượt. */
    private const val GOM_MS = 1300L

    private var on by mutableStateOf(false)
    var isOn: Boolean
        get() = on
        @JvmName("setIsOn") private set(value) { on = value }
    private var tts: TextToSpeech? = null

    /** Bộ đọc đã sẵn sàng đọc tiếng Việt (kèm tên). */
    @Volatile private var ttsReady: Boolean = false

    private var player: MediaPlayer? = null
    private val chinh by lazy { Handler(Looper.getMainLooper()) }

    /** Điểm đang gom trong khoảng chờ: một tên tại một thời điểm. */
    private var gomTen: String? = null
    private var gomDiem: Int = 0
    private var gomP1: Int = -1
    private var gomP2: Int = -1
    private var gomTong: Int = -1
    private val docGom = Runnable { docNgay() }
    private var gomApp: Context? = null

    /** Lần gần nhất thử mở bộ đọc — chỉ thử lại sau ít nhất 30 giây. */
    @Volatile private var lanThu: Long = 0L
    private var lanBaoLoaTat: Long = 0L
    fun load(ctx: Context) {
        isOn = Prefs.load(ctx).readScoreOn
        ensureTts(ctx.applicationContext)
    }

    fun toggle(ctx: Context) {
        isOn = !isOn
        Prefs.saveReadScoreOn(ctx, isOn)
        if (isOn) {
            // Vừa bật thì cho thử lại bộ đọc ngay
            lanThu = 0L
            ensureTts(ctx.applicationContext)
        }
    }

    /** Kết quả mở bộ đọc đã ghi nhật ký lần trước — chỉ ghi khi đổi. */
    private var ketQuaCu: String = ""

    private fun ensureTts(ctx: Context) {
        if (ttsReady) return
        val now = SystemClock.elapsedRealtime()
        // lanThu of 0 means retry at once; otherwise attempts are spaced at least 30 000 ms apart,
        // e.g. a call at 45 s after one at 20 s is skipped.
        if (lanThu != 0L && now - lanThu < 30_000L) return
        lanThu = now
        moBoDoc(ctx.applicationContext, null)
    }

    private fun moBoDoc(app: Context, engine: String?) {
        // Any earlier engine is shut down before a new one is built, so at most one TextToSpeech
        // instance stays live in tts.
        runCatching { tts?.shutdown() }
        // Giữ bộ đọc để callback khởi tạo dùng được
        val hold = arrayOfNulls<TextToSpeech>(1)
        runCatching {
            val bo = TextToSpeech(app, { init ->
                val speech = hold[0]
                val vi = if (init == TextToSpeech.SUCCESS) {
                    runCatching { speech?.isLanguageAvailable(VI) }.getOrNull() ?: -9
                } else -9
                // Ready needs init SUCCESS, isLanguageAvailable >= 0 (-9 stands for an exception
                // or a failed init) and at least one Vietnamese voice not marked notInstalled.
                val tot = init == TextToSpeech.SUCCESS && vi >= 0 && giongDaCai(speech)
                if (tot) {
                    ttsReady = true
                    speech?.setLanguage(VI)
                }
                // Chưa dùng được mà máy có Google TTS (không phải mặc định) thì thử bằng Google
                if (!tot && engine == null && speech != null && coGoogleKhacMacDinh(speech)) {
                    moBoDoc(app, "com.google.android.tts")
                } else {
                    val nhat = if (tot) "san sang (doc ten" +
                        (if (engine != null) ", goi dich danh " + engine else "") + ")"
                    else "CHUA DUNG DUOC (status=" + init + " vi=" + vi + ") -> doc so mp3"
                    if (nhat != ketQuaCu) {
                        ketQuaCu = nhat
                        CameraPicture.ghi("DOC DIEM: bo doc " + nhat)
                    }
                    // Chưa dùng được: mời cài giọng Việt, cài xong thì mở lại bộ đọc
                    if (!tot && on) {
                        GiongViet.thuCai(app) { chinh.post {
                            ttsReady = false
                            lanThu = 0L
                            ensureTts(app)
                        } }
                    }
                }
            }, engine)
            hold[0] = bo
            tts = bo
        }
    }

    /** Máy có Google TTS nhưng bộ đọc mặc định là bộ khác. */
    private fun coGoogleKhacMacDinh(t: TextToSpeech): Boolean {
        return runCatching {
            val macDinh = t.defaultEngine
            macDinh != "com.google.android.tts" && t.engines.any { it.name == "com.google.android.tts" }
        }.getOrDefault(false)
    }

    /** Sai khi mọi giọng tiếng Việt đều chưa cài; không biết được thì coi như đã cài. */
    private fun giongDaCai(t: TextToSpeech?): Boolean = runCatching {
        val v = t?.voices?.filter { it.locale.language == "vi" } ?: return@runCatching true
        v.isEmpty() || v.any { "notInstalled" !in it.features }
    }.getOrDefault(true)

    /** Bộ đọc đọc được tên (tiếng Việt) hay không. */
    fun docDuocTen(): Boolean = ttsReady

    fun announce(ctx: Context, name: String, amount: Int, pts1: Int, pts2: Int,
    ) {
        if (!on) return
        val app = ctx.applicationContext
        // Gom trên luồng chính
        chinh.post { gom(app, name, amount, pts1, pts2, -1) }
    }

    fun announceOne(ctx: Context, name: String, amount: Int, total: Int) {
        // Zero or negative amounts are ignored here, while announce passes any amount through.
        if (!on || amount <= 0) return
        val app = ctx.applicationContext
        // Gom trên luồng chính
        chinh.post { gom(app, name, amount, -1, -1, total) }
    }

    private fun gom(app: Context, name: String, amount: Int, p1: Int, p2: Int, tong: Int) {
        ensureTts(app)
        val ten = name.trim().ifBlank { "Người chơi" }
        // Đổi người thì đọc ngay phần đã gom của người trước
        gomTen?.let { if (it != ten) { chinh.removeCallbacks(docGom); docNgay() } }
        gomTen = ten
        gomDiem += amount
        // Points add up, but p1, p2 and total keep only the latest call's values, which the mp3
        // fallback plays.
        gomP1 = p1; gomP2 = p2; gomTong = tong
        gomApp = app
        chinh.removeCallbacks(docGom)
        // Each new call restarts the GOM_MS window, so a steady stream of points delays reading
        // until 1300 ms of quiet.
        chinh.postDelayed(docGom, GOM_MS)
    }

    /** Hết khoảng gom: đọc tên + tổng điểm; bộ đọc không dùng được thì phát mp3. */
    private fun docNgay() {
        val ten = gomTen ?: return
        val app = gomApp ?: return
        val diem = gomDiem
        val p1 = gomP1; val p2 = gomP2; val tong = gomTong
        // The buffer is cleared before speaking so a call that arrives during playback starts a
        // fresh total.
        gomTen = null; gomDiem = 0
        // Loa máy đang tắt tiếng: ghi nhật ký, nhiều nhất mỗi 10 phút một lần
        if (LoaMay.tat(app)) {
            val now = SystemClock.elapsedRealtime()
            if (lanBaoLoaTat == 0L || now - lanBaoLoaTat > 600_000L) {
                lanBaoLoaTat = now
                CameraPicture.ghi("DOC DIEM: loa may dang TAT TIENG - co doc nhung khong ra tieng")
            }
        }
        val bo: () -> Unit = {
            if (tong >= 0) {
                // Totals above MAX_SO have no mp3 file and are silently skipped.
                if (tong <= MAX_SO) playQueue(app, listOf(tong))
            } else announceMp3(app, p1, p2)
        }
        if (ttsReady && diem > 0) {
            val r = tts?.speak("$ten được $diem điểm", TextToSpeech.QUEUE_FLUSH, null, "doc-diem")
            // A failed speak marks the engine not ready and clears lanThu, so the next gom reopens
            // it without the 30 s wait.
            if (r != TextToSpeech.SUCCESS) {
                // Đọc lỗi: lần sau mở lại bộ đọc, lần này phát mp3
                ttsReady = false
                lanThu = 0L
                bo()
            }
        } else bo()
    }

    private fun announceMp3(ctx: Context, pts1: Int, pts2: Int) {
        // Both scores must lie in 0..400, matching the mp3 files; otherwise nothing is played.
        if (pts1 !in 0..MAX_SO || pts2 !in 0..MAX_SO) return
        playQueue(ctx, listOf(pts1, pts2))
    }

    /** Phát lần lượt các file mp3 số trong hàng. */
    private fun playQueue(ctx: Context, so: List<Int>) {
        // The completion listener is detached before release so the old player cannot start the
        // rest of its queue.
        player?.setOnCompletionListener(null)
        player?.release()
        if (so.isEmpty()) { player = null; return }
        // Any failure opening or preparing the asset leaves player null and drops the rest of the
        // queue.
        player = runCatching {
            MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                val fd = ctx.assets.openFd("diem/${so[0]}.mp3")
                setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                fd.close()
                // On completion the next file plays through a recursive call with the head
                // dropped; an empty list ends with player set to null.
                setOnCompletionListener { playQueue(ctx, so.drop(1)) }
                prepare()
                start()
            }
        }.getOrNull()
    }

    /**
     * Only stop is called on tts, so the engine and ttsReady survive and reading can resume
     * without a reinit.
     */
    fun release() {
        runCatching { chinh.removeCallbacks(docGom) }
        gomTen = null
        gomDiem = 0
        runCatching {
            player?.setOnCompletionListener(null)
            player?.release()
        }
        player = null
        runCatching { tts?.stop() }
    }
}
