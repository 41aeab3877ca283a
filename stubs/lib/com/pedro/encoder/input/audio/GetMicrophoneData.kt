// Stand-in for RootEncoder's com.pedro.encoder.input.audio.GetMicrophoneData (served by no registry).
package com.pedro.encoder.input.audio

import com.pedro.encoder.Frame

/** Where an audio source hands its PCM frames to the encoder. */
interface GetMicrophoneData {
    fun inputPCMData(frame: Frame)
}
