/*
 * Packs a strings table, a context, a scope and eight state holders into a function of
 * LazyListScope, and forwards them, together with the scope received at call time, to items.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import vn.bririnix.referee.ui.i18n.S

/** Nội dung danh sách của trình hướng dẫn, dựng trên LazyListScope được truyền vào. */
class WizardItems(
    private val firstState: MutableState<*>,
    private val strings: S,
    private val context: Context,
    private val scope: CoroutineScope,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val eighthState: MutableState<*>,
) : (LazyListScope) -> Any? {
    /**
     * The list scope comes last and is taken from the caller on each call instead of being stored,
     * so one instance can be invoked with a different scope each time.
     */
    override fun invoke(listScope: LazyListScope): Any? = items(
        firstState, strings, context, scope, secondState, thirdState, fourthState, fifthState,
        sixthState, seventhState, eighthState, listScope
    )
}
