// Stand-in for RootEncoder's ImageObjectFilterRender (served by no registry): keeps the image and
// its placement; drawing it over the video is a renderer's work.
package com.pedro.encoder.input.gl.render.filters.`object`

import android.graphics.Bitmap

class ImageObjectFilterRender {
    private var scale = 100f to 100f
    private var position = 0f to 0f
    private var image: Bitmap? = null

    fun setScale(scaleX: Float, scaleY: Float) { scale = scaleX to scaleY }
    fun setPosition(x: Float, y: Float) { position = x to y }
    fun setImage(bitmap: Bitmap) { image = bitmap }
}
