package vn.bririnix.referee.ui.camera

/** Góc PiP đang đậu (chế độ nổi). */
enum class PipCorner {
    /**
     * The four corners a floating PiP can snap to.
     */
    TopStart, TopEnd, BottomStart, BottomEnd;
}
