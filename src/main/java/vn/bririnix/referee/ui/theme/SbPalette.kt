package vn.bririnix.referee.ui.theme

import androidx.compose.ui.graphics.Color

/** Màu nền/chữ riêng của hai bên khi bảng màu có màu đội. */
data class DuoColors(val p1Bg: Color, val p1Fg: Color, val p2Bg: Color, val p2Fg: Color)

/** Một bảng màu bảng điểm (thứ tự tham số như [CLASSIC_LIGHT] và [paletteFromCssVars]). */
data class SbPalette(
    val id: String, val label: String,
    val bg: Color, val card: Color, val slate: Color, val subtle: Color, val scoreText: Color,
    val p1Accent: Color, val p2Accent: Color, val p1Bg: Color, val p2Bg: Color,
    val p1Border: Color, val p2Border: Color,
    val accentSoft: Color, val accent: Color, val accent2Soft: Color, val accent2: Color,
    val dangerSoft: Color, val danger: Color, val green: Color, val red: Color,
    val goldBg: Color, val goldTxt: Color, val goldBorder: Color, val onAccent: Color,
    val scoreSoft: Color, val scoreStrong: Color, val goodSoft: Color, val warnSoft: Color,
    val duo: DuoColors? = null,
)
