package vn.bririnix.referee.data.live

import android.graphics.SurfaceTexture
import android.view.Surface
import com.pedro.encoder.input.sources.video.VideoSource

/**
 * Nguồn hình lấy từ [MayCamera]: tạo một Surface trên SurfaceTexture của bộ mã hoá và giao
 * cho máy quay vẽ vào.
 */
class NguonCamera(private val may: MayCamera) : VideoSource() {
    private var chay = false
    private var surface: Surface? = null

    /**
     * Always reports success; the Surface is only built in start, once the encoder's
     * SurfaceTexture exists.
     */
    override fun create(width: Int, height: Int, fps: Int, rotation: Int): Boolean = true

    override fun start(surfaceTexture: SurfaceTexture) {
        setSurfaceTexture(surfaceTexture)
        surfaceTexture.setDefaultBufferSize(width, height)
        val s = Surface(surfaceTexture)
        // The camera is handed the Surface before it is recorded, and stop detaches it before
        // releasing, so the camera never draws into a released Surface.
        may.ganSurface(s)
        surface = s
        chay = true
    }

    override fun stop() {
        may.ganSurface(null)
        surface?.release()
        surface = null
        chay = false
    }

    override fun isRunning(): Boolean = chay
    override fun release() {}
}
