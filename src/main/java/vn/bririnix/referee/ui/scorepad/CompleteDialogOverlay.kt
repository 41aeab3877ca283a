/*
 * Shows the completion dialog with both names and point totals; confirming passes w to vm.complete
 * and then hides the dialog through showComplete, while dismissing only hides it.
 */
package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun CompleteDialogOverlay(
    vm: ScorepadViewModel,
    s: State<ScorepadState>,
    showComplete: MutableState<Boolean>,
) = CompleteDialog(s.value.p1Name, s.value.p2Name, s.value.pts1, s.value.pts2,
    onComplete = { w -> vm.complete(w); showComplete.value = false },
    onDismiss = { showComplete.value = false })
