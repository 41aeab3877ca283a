/*
 * Three quality presets, each pairing a cao value with a kbps bitrate.
 */
package vn.bririnix.referee.data.live

enum class ChatLuong(val cao: Int, val kbps: Int) {
    THAP(480, 1_200),
    VUA(720, 2_500),
    CAO(1080, 4_500),
}
