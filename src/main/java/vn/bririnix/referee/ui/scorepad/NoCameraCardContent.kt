package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import vn.bririnix.referee.ui.camera.NoCameraStrip

// Placeholder when there is no camera: one action opens the wizard, the other hides the placeholder.
@Composable
fun noCameraCardContent(
    modifier: Modifier,
    showWizard: MutableState<Boolean>,
    camPlaceholderHidden: MutableState<Boolean>,
) {
    // The first callback opens the wizard and the second hides the placeholder; swapping them
    // would swap what the two actions do.
    NoCameraStrip(
        { showWizard.value = true },
        { camPlaceholderHidden.value = true },
        modifier,
    )
}
