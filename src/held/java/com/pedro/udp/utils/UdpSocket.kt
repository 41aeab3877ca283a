/*
 * Thin wrapper over a UDP StreamSocket: lifecycle calls pass straight through, each MpegTsPacket
 * goes out as its raw byte buffer, and reads return the socket's bytes.
 */
package com.pedro.udp.utils

import com.pedro.common.socket.base.SocketType
import com.pedro.common.socket.base.StreamSocket
import com.pedro.common.socket.base.UdpType
import com.pedro.srt.mpeg2ts.MpegTsPacket

class UdpSocket(type: SocketType, host: String, udpType: UdpType, port: Int) {

  private val socket = StreamSocket.createUdpSocket(type, host, port, bufferSize = 188, udpType = udpType)

  suspend fun connect() = socket.connect()
  suspend fun close() = socket.close()
  suspend fun isConnected() = socket.isConnected()
  fun isReachable() = socket.isReachable()

  /**
   * Returns the buffer length, not a count reported by the socket.
   */
  suspend fun write(mpegTsPacket: MpegTsPacket): Int {
    val buffer = mpegTsPacket.buffer
    socket.write(buffer)
    return buffer.size
  }

  suspend fun readBuffer(): ByteArray = socket.read()

}
