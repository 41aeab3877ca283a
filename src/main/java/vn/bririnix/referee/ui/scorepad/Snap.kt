/*
 * Groups scores, turns, the active index, innings and diemLuot into one value.
 */
package vn.bririnix.referee.ui.scorepad

/**
 * Private, so visible only in this file; equality compares all five fields.
 */
private data class Snap(
    val scores: List<Int>,
    val turns: List<Int>,
    val active: Int,
    val innings: Int,
    val diemLuot: Int,
)
