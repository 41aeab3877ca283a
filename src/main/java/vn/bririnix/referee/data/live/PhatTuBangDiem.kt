package vn.bririnix.referee.data.live

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import android.util.Log
import com.pedro.common.ConnectChecker
import com.pedro.encoder.input.gl.render.filters.`object`.ImageObjectFilterRender
import com.pedro.library.generic.GenericStream
import com.pedro.library.util.BitrateAdapter
import com.pedro.library.util.FpsListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import vn.bririnix.referee.data.local.LiveSnapshot

/**
 *Bảng điểm + hình camera → live, khung phát chọn theo [KhungPhat].
 *
 *Nguồn là một luồng RTSP tới [MayCamera]; âm giải từ chính luồng đó đi qua [VongPcm].
 *
 *Chỉ một live một lúc.
 */
@SuppressLint("StaticFieldLeak")
object PhatTuBangDiem {

    private const val TAG = "PhatTuBangDiem"

    enum class Pha { NGHI, DANG_NOI, DANG_PHAT, NOI_LAI, LOI }

    data class TrangThai(
        val pha: Pha = Pha.NGHI,
        val kbps: Int = 0,
        val fps: Int = 0,
        val batDauMs: Long = 0L,
        val loi: String = "",
        //"1280×720"
        val khung: String = "",
        //camera đang mất hình.
        val matHinh: Boolean = false,
        //luôn false nếu người dùng đã tắt tiếng ngoài.
        val coTieng: Boolean = false,
    )

    private val trangThaiState = MutableStateFlow(TrangThai())
    val trangThai: StateFlow<TrangThai> = trangThaiState

    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main +
            CoroutineExceptionHandler { _, e ->
                Log.e(TAG, "loi ngoai y", e)
                baoLoi(e.javaClass.simpleName)
                // Any uncaught failure in scope ends as LOI with streams released. The other
                // coroutines keep running under SupervisorJob.
                donDep()
            },
    )

    private var job: Job? = null

    private var stream: GenericStream? = null
    private var may: MayCamera? = null
    private var tieng: NguonTiengCamera? = null

    private var cauHinh: CauHinhPhat? = null
    @Volatile private var daNoiDuoc = false
    private var lanHongLienTiep = 0
    @Volatile private var phien = 0
    @Volatile private var tiengBat = true

    //Tự chỉnh bitrate video theo mạng, không xuống dưới 600 kbps
    private val bitrate = BitrateAdapter { moi -> stream?.setVideoBitrateOnFly(moi.coerceAtLeast(600_000)) }
        .apply { setDecreaseRange(0.80f) }

    //Mốc lần cuối thấy luồng có byte đi ra (vừa nối được hoặc bitrate > 0).
    @Volatile private var lanCuoiCoByte = 0L

    @Volatile var anhCuoi: Bitmap? = null
        private set

    /**
     * NGHI and LOI count as not running, so batDau is allowed after an error.
     */
    fun dangChay(): Boolean = trangThaiState.value.pha.let {
        it == Pha.DANG_NOI || it == Pha.DANG_PHAT || it == Pha.NOI_LAI
    }

    /**@return null nếu chạy được (hoặc đang chạy sẵn), ngược lại là lý do không chạy được*/
    fun batDau(ctx: Context, ch: CauHinhPhat, cauMatHinh: String): String? {
        // Starting again while connecting, live or reconnecting is a no-op that reports success;
        // from NGHI or LOI a new session begins.
        if (dangChay()) return null
        if (Build.VERSION.SDK_INT < 24) return "SDK<24"
        val rtsp = nguonRtsp(ch.cameraUrl) ?: return "NO_CAMERA"

        // The session counter is bumped before launching, so callbacks still queued from an
        // earlier stream see p != phien and do nothing.
        phien++
        val p = phien
        cauHinh = ch
        daNoiDuoc = false
        lanHongLienTiep = 0
        tiengBat = ch.tiengCamera
        // The state is set to DANG_NOI before launching, so a second batDau right after sees it
        // running and does nothing.
        trangThaiState.value = TrangThai(pha = Pha.DANG_NOI)

        val app = ctx.applicationContext
        job = scope.launch { chay(app, ch, rtsp, cauMatHinh, p) }
        return null
    }

    fun datTiengCamera(bat: Boolean) {
        tiengBat = bat
        // When no session is running, tieng is null and only tiengBat is kept; the next chay()
        // applies it.
        tieng?.tat = !bat
    }

    private suspend fun chay(app: Context, ch: CauHinhPhat, rtsp: String, cauMatHinh: String, p: Int) {
        val pcm = VongPcm()
        val cam = MayCamera(app, rtsp, pcm).also { may = it }
        cam.batDau()

        //Chờ camera báo định dạng, tối đa 12 giây.
        val dinhDang = cam.choDinhDang(12_000L)
        //Có định dạng thì tính khung theo nó; không có thì truyền 0×0
        val (w, h) = KhungPhat.chon(
            dinhDang?.width ?: 0, dinhDang?.height ?: 0,
            dinhDang?.pixelWidthHeightRatio ?: 1f,
            ch.chatLuong.cao,
        )

        val tieng = NguonTiengCamera(pcm).also {
            // Mute is applied from tiengBat before the stream uses the source, because
            // datTiengCamera may have run while tieng was still null.
            it.tat = !tiengBat
            this.tieng = it
        }
        val st = GenericStream(app, taoKetNoi(p), NguonCamera(cam), tieng)
            .also { this.stream = it }
        try {
            if (!st.prepareVideo(w, h, ch.chatLuong.kbps * 1000, 30, 2) ||
                !st.prepareAudio(48000, true, 128_000)
            ) {
                baoLoi("ENCODER ${w}×${h}"); donDep(); return
            }
            // Retries are effectively unlimited here. When to give up is decided in
            // onConnectionFailed.
            st.getStreamClient().setReTries(100_000)
            st.getStreamClient().setLogs(false)
            // The maximum bitrate is the chosen quality, so adaptation only lowers the bitrate
            // below it.
            bitrate.setMaxBitrate(ch.chatLuong.kbps * 1000)

            //Ảnh bảng điểm vẽ chồng lên hình phát.
            val bang = ImageObjectFilterRender()
            st.getGlInterface().addFilter(bang)
            bang.setScale(100f, 100f)
            bang.setPosition(0f, 0f)

            st.setFpsListener(object : FpsListener.Callback {
                override fun onFps(fps: Int) {
                    if (p == phien) trangThaiState.update { it.copy(fps = fps) }
                }
            })
            trangThaiState.update { it.copy(khung = "${w}×${h}") }

            st.startStream(ch.dich)
            // This is true only when no format arrived within the wait, so the frame size was
            // computed from 0×0 and must be checked once the camera reports.
            var chuaDoiKhung = dinhDang == null
            var phienBitmap = -1L
            var coMatHinhLanTruoc = false
            while (true) {
                coroutineContext.ensureActive()

                //Lúc bắt đầu chưa biết định dạng camera: khi biết, nếu khung tính lại khác
                //khung đang phát thì dừng và bắt đầu lại phiên.
                if (chuaDoiKhung) {
                    cam.dinhDang?.let { moi ->
                        chuaDoiKhung = false
                        val khungMoi = KhungPhat.chon(moi.width, moi.height, moi.pixelWidthHeightRatio, ch.chatLuong.cao)
                        if (khungMoi != (w to h)) {
                            Log.i(TAG, "khung doan ${w}×${h} khac camera ${moi.width}×${moi.height} — dung lai phien")
                            // The restart runs in a separate coroutine because dung() cancels this
                            // job. Calling it inline would cancel the code that is meant to call
                            // batDau. The return ends this loop right away.
                            scope.launch { dung(); batDau(app, ch, cauMatHinh) }
                            return
                        }
                    }
                }
                //Chỉ vẽ lại bảng khi bảng điểm đổi phiên bản hoặc camera có/mất hình.
                val coMat = cam.matHinh
                // phienBitmap starts at -1 so the first pass always draws the scoreboard.
                if (LiveSnapshot.phienBan != phienBitmap || coMat != coMatHinhLanTruoc) {
                    val anh = VeBangDiemSong.ve(LiveSnapshot.bang, w, h, ch.viTri, cauMatHinh.takeIf { coMat })
                    //setImage nhận bản sao; ảnh gốc giữ lại trong anhCuoi
                    anh.copy(Bitmap.Config.ARGB_8888, false)?.let { bang.setImage(it) }
                    anhCuoi = anh
                    phienBitmap = LiveSnapshot.phienBan
                    coMatHinhLanTruoc = coMat
                }

                cam.canh()
                // Before the first success lanCuoiCoByte may be 0 and the gap huge. That is
                // harmless, because only DANG_PHAT and NOI_LAI are moved by it.
                val quaBaoLau = SystemClock.elapsedRealtime() - lanCuoiCoByte
                trangThaiState.update { hienTai ->
                    val pha = when {
                        //>6 giây không có byte → coi như đang nối lại.
                        hienTai.pha == Pha.DANG_PHAT && quaBaoLau > 6_000 -> Pha.NOI_LAI
                        //Đã nối được và có byte trong 3 giây → về đang phát.
                        hienTai.pha == Pha.NOI_LAI && daNoiDuoc && quaBaoLau < 3_000 -> Pha.DANG_PHAT
                        else -> hienTai.pha
                    }
                    hienTai.copy(
                        pha = pha,
                        matHinh = coMat,
                        coTieng = cam.coTieng && tiengBat,
                    )
                }
                delay(300)
            }
        } catch (e: CancellationException) {
            throw e //hủy là hành xử bình thường của coroutine
        } catch (t: Throwable) {
            Log.e(TAG, "phien loi", t)
            // Only the current session may report and clean up. A stale failure must not tear down
            // a stream started after it.
            if (p == phien) { baoLoi("${t.javaClass.simpleName}: ${t.message ?: ""}"); donDep() }
        }
    }

    private fun taoKetNoi(p: Int) = object : ConnectChecker {
        private fun stale() = p != phien

        override fun onConnectionStarted(url: String) {}

        override fun onConnectionSuccess() {
            if (stale()) return
            daNoiDuoc = true
            lanHongLienTiep = 0
            lanCuoiCoByte = SystemClock.elapsedRealtime()
            trangThaiState.update {
                // batDauMs is set on the first success only, so reconnects keep the original start
                // time.
                it.copy(pha = Pha.DANG_PHAT, batDauMs = it.batDauMs.takeIf { b -> b != 0L } ?: System.currentTimeMillis(), loi = "")
            }
        }

        override fun onConnectionFailed(reason: String) {
            if (stale()) return
            // A null stream means cleanup already ran, so there is nothing to retry.
            val st = stream ?: return
            lanHongLienTiep++
            //Chưa từng nối được mà đã hỏng 3 lần liên tiếp, không giữ sống → báo lỗi và dừng.
            if (!daNoiDuoc && lanHongLienTiep >= 3 && cauHinh?.giuSong != true) {
                baoLoi(reason); dung(); return
            }
            trangThaiState.update { it.copy(pha = Pha.NOI_LAI, loi = reason) }
            //Thử nối lại, chờ thêm 2 giây mỗi lần hỏng, tối đa 30 giây.
            val cho = (lanHongLienTiep * 2_000L).coerceAtMost(30_000L)
            if (!st.getStreamClient().reTry(cho, reason)) { baoLoi(reason); dung() }
        }

        override fun onAuthError() {
            if (stale()) return
            baoLoi("AUTH")
            dung()
        }

        override fun onAuthSuccess() {}
        override fun onDisconnect() {}

        override fun onNewBitrate(bitrate: Long) {
            if (stale()) return
            //Có byte đi ra thì dời mốc lanCuoiCoByte.
            if (bitrate > 0) lanCuoiCoByte = SystemClock.elapsedRealtime()
            //Chỉnh bitrate theo mức nghẽn của kết nối.
            PhatTuBangDiem.bitrate.adaptBitrate(bitrate, stream?.getStreamClient()?.hasCongestion() == true)
            // Whole kbps from bps, e.g. 2_500_999 gives 2500.
            trangThaiState.update { it.copy(kbps = (bitrate / 1000).toInt()) }
        }
    }

    private fun baoLoi(loi: String) {
        Log.w(TAG, "loi: $loi")
        trangThaiState.update { it.copy(pha = Pha.LOI, loi = loi) }
    }

    fun dung() {
        phien++ //đuổi mọi callback còn sót từ luồng cũ
        val giu = trangThai.value.takeIf { it.pha == Pha.LOI }
        job?.cancel().also { job = null }
        donDep()
        //Đang lỗi thì giữ nguyên trạng thái lỗi, ngược lại về trạng thái nghỉ
        trangThaiState.value = giu ?: TrangThai()
    }

    private fun donDep() {
        //Lỗi khi dừng hay nhả stream đều bị nuốt.
        runCatching {
            stream?.let {
                if (it.isStreaming) it.stopStream()
                it.release()
            }
        }
        // References are cleared even if stop or release threw, so a later session never reuses a
        // broken stream.
        stream = null
        may?.dung()
        may = null
        tieng = null
    }

    /**Dừng luồng bên máy tính qua [LivePublisher], chạy trên IO, lỗi bị bỏ qua.*/
    fun dungLuongMayTinh(base: String) {
        scope.launch(Dispatchers.IO) { runCatching { LivePublisher.stop(base) } }
    }
}
