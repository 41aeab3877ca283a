package vn.bririnix.referee.ui.scorepad

/** Số pha gần đây tối đa giữ lại cho mỗi người chơi. */
const val GAN_DAY_MAX = 4

/** Số bi trong một frame theo bộ môn pool. */
fun ScorepadState.rackBallCount(): Int =
    when (rackDiscipline) {
        "" -> 15
        "" -> 10
        else -> 9
    }

/** Bi quyết định frame theo bộ môn pool. */
fun ScorepadState.rackMoneyBall(): Int =
    when (rackDiscipline) {
        "" -> 8
        "" -> 10
        else -> 9
    }

/** Người chơi ở `slot` đã đánh hết nhóm bi của mình ("solid" là 1-7, còn lại là 9-15). */
fun ScorepadState.rackGroupCleared(slot: Int): Boolean {
    val nhom = rackGroups[slot] ?: return false
    val range = if (nhom == "solid") 1..7 else 9..15
    return range.all { it in rackPotted }
}

/** Giải mã chuỗi các cặp số ngăn bởi dấu phẩy → Map<Int,Int>; bỏ qua cặp không hợp lệ. */
fun docBiDaAn(raw: String): Map<Int, Int> =
    raw.split(',').mapNotNull { it.split(*charArrayOf()).takeIf { p -> p.size == 2 }?.let { p -> p[0].trim().toIntOrNull()?.let { s -> p[1].trim().toIntOrNull()?.let { n -> s to n } } } }.toMap()

/** Giải mã chuỗi các cặp số–tên nhóm ngăn bởi dấu phẩy → Map<Int,String>; bỏ qua cặp không hợp lệ. */
fun docNhomBi(raw: String): Map<Int, String> =
    raw.split(',').mapNotNull { it.split(*charArrayOf()).takeIf { p -> p.size == 2 }?.let { p -> p[0].trim().toIntOrNull()?.let { s -> if (p[1].isNotBlank()) s to p[1].trim() else null } } }.toMap()

/**
 * Ghi một pha vào danh sách gần đây của `slot`. runTruoc > 0 và danh sách có phần tử → cộng dồn vào phần tử đầu.
 * Ngược lại thêm lên đầu (newest-first), giữ tối đa GAN_DAY_MAX phần tử.
 */
fun ScorepadState.ghiGanDay(slot: Int, n: Int, runTruoc: Int): ScorepadState {
    var list = when (slot) { 1 -> ganDay1; 2 -> ganDay2; else -> return this }
    list = if (runTruoc > 0 && list.isNotEmpty()) {
        val gop = list.first() + n
        if (gop > 0) listOf(gop) + list.drop(1) else list.drop(1)   // cộng dồn; tổng ≤ 0 thì bỏ phần tử đầu
    } else if (n > 0 || runTruoc <= 0) {
        (listOf(n) + list).take(GAN_DAY_MAX)
    } else list
    return if (slot == 1) copy(ganDay1 = list) else copy(ganDay2 = list)
}
