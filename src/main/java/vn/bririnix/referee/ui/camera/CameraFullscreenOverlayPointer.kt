package vn.bririnix.referee.ui.camera

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Chờ sự kiện con trỏ liên tục, không bao giờ trả về.
 */
internal suspend fun AwaitPointerEventScope.awaitPointerEvents() {
    // Consumes every pointer event so gestures don't reach content beneath. Only cancelling the
    // scope ends it.
    while (true) awaitPointerEvent()
}
