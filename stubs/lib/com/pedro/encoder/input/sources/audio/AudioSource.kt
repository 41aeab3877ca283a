// Stand-in for RootEncoder's com.pedro.encoder.input.sources.audio.AudioSource (served by no
// registry): only the members the app calls.
package com.pedro.encoder.input.sources.audio

import com.pedro.encoder.input.audio.GetMicrophoneData

abstract class AudioSource {
    private var output: GetMicrophoneData? = null

    /** Where [start] was told to deliver PCM frames; null once stopped. */
    protected val getMicrophoneData: GetMicrophoneData? get() = output

    /** The Java-setter form the app calls; upstream only has the Kotlin property. */
    protected fun setGetMicrophoneData(getMicrophoneData: GetMicrophoneData?) { output = getMicrophoneData }

    abstract fun create(sampleRate: Int, isStereo: Boolean, echoCanceler: Boolean, noiseSuppressor: Boolean): Boolean
    abstract fun start(getMicrophoneData: GetMicrophoneData)
    abstract fun stop()
    abstract fun isRunning(): Boolean
    abstract fun release()
}
