package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import vn.bririnix.referee.data.local.ReadScore

/**
 * onDispose body of [ScorepadScreen]: leaves review mode if it is active,
 * then releases the score reader.
 */
class ReviewExitDisposable(
    private val vm: ScorepadViewModel,
    private val reviewAt: MutableState<Long?>,
) : DisposableEffectResult {
    override fun dispose() {
                // exitReview is called only when a review position is set, so leaving the screen
                // outside review skips it.
                if (reviewAt.value != null) {
                    vm.exitReview()
                }
                // The reader is released on every dispose, whether or not review was active.
                ReadScore.release()
    }
}
