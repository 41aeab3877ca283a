package vn.bririnix.referee.ui.scorepad

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type
import vn.bririnix.referee.ui.i18n.I18n

/**
 * Remote key handler: maps a key-down to its [RemoteKeys] action. While the remote is locked
 * only the lock key acts; while a review is shown every remote key is swallowed.
 */
class RemoteKeyHandler(
    private val vm: ScorepadViewModel,
    private val reviewAt: MutableState<Long?>,
    private val scorepad: State<ScorepadState>,
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Key-up and repeat-free handling: acting only on key-down keeps one press from firing
        // twice.
        if (e.type != KeyEventType.KeyDown) return false
        val action = RemoteKeys.actionFor(e.key.nativeKeyCode)
        if (action == RemoteKeys.BLOCK) return true     // consumed without acting
        if (action == RemoteKeys.NONE) return false     // not a remote key → let the system handle it
        // The lock check comes before the review check, so a review never blocks unlocking.
        if (RemoteKeys.locked) {               // locked: only the lock key acts (even during review)
            if (action == RemoteKeys.LOCK) {
                RemoteKeys.toggleLock()
                vm.toastNotice(I18n.s.raUnlockedToast)
            }
            return true
        }
        // An open review swallows every remote key, so a stray press cannot change the score
        // beneath it.
        if (reviewAt.value != null) return true
        return when (action) {
            RemoteKeys.END_TURN    -> {
                // In rack mode with gon5 set, this key switches the turn through switchTurn
                // instead of ending it.
                if (scorepad.value.isRack && RemoteKeys.gon5) {
                    vm.switchTurn()
                } else {
                    vm.endTurn()
                }
                true
            }
            RemoteKeys.PLUS1      -> { vm.scorePoint(1); true }
            RemoteKeys.PICK_LEFT   -> { vm.setActive(1); true }
            RemoteKeys.PICK_RIGHT  -> { vm.setActive(2); true }
            RemoteKeys.MINUS1     -> { vm.subtractPoint(); true }
            RemoteKeys.UNDO       -> { vm.undo(); true }
            RemoteKeys.PLUS2 -> { if (!scorepad.value.isRack) vm.scorePoint(2); true }
            RemoteKeys.PLUS3 -> { if (!scorepad.value.isRack) vm.scorePoint(3); true }
            RemoteKeys.PLUS5 -> { if (!scorepad.value.isRack) vm.scorePoint(5); true }
            RemoteKeys.LOCK       -> { RemoteKeys.toggleLock(); vm.toastNotice(I18n.s.raLockedToast); true }
            RemoteKeys.MARK       -> { vm.addManualHighlight(); true }          // mark highlight
            RemoteKeys.PAUSE      -> { vm.togglePause(); true }
            RemoteKeys.FOUL       -> { vm.foul(); true }
            RemoteKeys.TIME_EXT    -> { vm.xinThoiGian(); true }
            RemoteKeys.SWAP_SIDES  -> { vm.swapSides(); true }
            else -> false
        }
    }
}
