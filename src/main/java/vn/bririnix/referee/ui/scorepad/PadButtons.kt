package vn.bririnix.referee.ui.scorepad

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import vn.bririnix.referee.data.local.Prefs
import vn.bririnix.referee.ui.i18n.I18n

/**
 * DANH MỤC nút của pad trọng tài + BỘ NHỚ ẨN/HIỆN.
 *
 * `key` của mỗi nút được lưu vào Prefs.
 */
object PadButtons {

    const val EXIT = "exit"
    const val REC = "rec"
    const val QR = "qr"
    const val REPLAY = "replay"
    const val READ_SCORE = "readScore"
    const val PAUSE = "pause"
    const val TIMEOUT = "timeout"
    const val MARK = "mark"
    const val DOWNLOAD = "download"
    const val SWAP_SIDES = "swapSides"
    const val SWAP_BALLS = "swapBalls"

    /**
     * label is a lambda, so the text is read from I18n.s at draw time and follows a language
     * change.
     */
    data class Item(val key: String, val label: () -> String)

    /**
     * This list sets the order the buttons are listed in.
     */
    val ITEMS = listOf(
        Item(EXIT) { I18n.s.btnChangeMatch },
        Item(REC) { I18n.s.recIdle },
        Item(QR) { I18n.s.padBtnQr },
        Item(REPLAY) { I18n.s.padBtnReplay },
        Item(READ_SCORE) { I18n.s.padBtnReadScore },
        Item(PAUSE) { I18n.s.btnPauseOn },
        Item(TIMEOUT) { I18n.s.btnTimeout },
        Item(MARK) { I18n.s.btnMark },
        Item(DOWNLOAD) { I18n.s.dlTitle },
        Item(SWAP_SIDES) { I18n.s.btnSwapSides },
        Item(SWAP_BALLS) { I18n.s.btnSwapBalls },
    )

    /** Tập nút của kiểu rút gọn. */
    val LEAN = setOf(EXIT, QR, TIMEOUT, MARK, SWAP_BALLS)

    /** Tập nút ĐANG ẨN. */
    private var hidden by mutableStateOf<Set<String>>(emptySet())

    /** Chế độ tối giản, mặc định ON. */
    var toiGian by mutableStateOf(true)
        private set

    /** Công tắc pool 9 bi cho pad, mặc định ON. */
    var pool9s by mutableStateOf(true)
        private set

    /** Đổi + LƯU ngay vào Prefs. */
    fun setToiGian(ctx: Context, on: Boolean) {
        toiGian = on
        Prefs.savePadToiGian(ctx, on)
    }

    fun setPool9s(ctx: Context, on: Boolean) {
        pool9s = on
        Prefs.savePadPool9s(ctx, on)
    }

    /** Nạp từ Prefs. */
    fun load(ctx: Context) {
        val p = Prefs.load(ctx)
        // hidden, toiGian and pool9s are Compose state, so loading them recomposes any reader;
        // until load runs they keep their defaults.
        hidden = p.padHidden
        toiGian = p.padToiGian
        pool9s = p.padPool9s
    }

    /**
     * A key that was never hidden, unknown ones included, counts as shown.
     */
    fun show(key: String): Boolean = key !in hidden
    fun isHidden(key: String): Boolean = key in hidden

    /** Đổi ẩn/hiện 1 nút + LƯU ngay. */
    fun toggle(ctx: Context, key: String) = set(ctx, if (key in hidden) hidden - key else hidden + key)

    /** Đặt lại CẢ TẬP ẩn + lưu. */
    fun set(ctx: Context, keys: Set<String>) {
        // Compose state is set before the save, so the UI updates whatever the save does.
        hidden = keys
        Prefs.savePadHidden(ctx, keys)
    }
}
