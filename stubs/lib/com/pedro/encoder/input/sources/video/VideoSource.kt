// Stand-in for RootEncoder's com.pedro.encoder.input.sources.video.VideoSource (served by no
// registry): only the members the app calls.
package com.pedro.encoder.input.sources.video

import android.graphics.SurfaceTexture

abstract class VideoSource {
    /** Frame size the stream was prepared with. */
    var width = 0; internal set
    var height = 0; internal set
    private var texture: SurfaceTexture? = null

    /** The Java-setter form the app calls; upstream only has the Kotlin property. */
    protected fun setSurfaceTexture(surfaceTexture: SurfaceTexture?) { texture = surfaceTexture }

    abstract fun create(width: Int, height: Int, fps: Int, rotation: Int): Boolean
    abstract fun start(surfaceTexture: SurfaceTexture)
    abstract fun stop()
    abstract fun isRunning(): Boolean
    abstract fun release()
}
