package vn.bririnix.referee.data

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Process-wide signals shared between sync code and the UI.
 */
object SyncSignals {
    // bật khi PIN trọng tài bị thu hồi
    val authRevoked = MutableStateFlow(false)
}
