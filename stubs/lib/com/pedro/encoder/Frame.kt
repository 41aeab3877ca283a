// Stand-in for RootEncoder's com.pedro.encoder.Frame (served by no registry): one buffer of raw media.
package com.pedro.encoder

class Frame(val buffer: ByteArray, val offset: Int, val size: Int, val timeStamp: Long)
