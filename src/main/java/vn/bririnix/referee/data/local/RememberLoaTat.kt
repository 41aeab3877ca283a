/*
 * Exposes LoaMay.tat as Compose state: read once at start, then polled every two seconds until the
 * composable leaves composition, which cancels the loop.
 */
package vn.bririnix.referee.data.local

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalContext

import kotlinx.coroutines.delay

/** Loa máy câm? Poll mỗi 2s. */
@Composable
fun rememberLoaTat(): State<Boolean> {
    val ctx = LocalContext.current
    return produceState(initialValue = LoaMay.tat(ctx)) {
        while (true) {
            value = LoaMay.tat(ctx)
            delay(2000)
        }
    }
}
