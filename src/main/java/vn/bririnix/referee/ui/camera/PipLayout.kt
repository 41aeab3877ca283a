package vn.bririnix.referee.ui.camera

/** Kiểu bố trí PiP: [Float] = nổi; [Inline] = nằm trong bố cục. */
enum class PipLayout { Float, Inline }
