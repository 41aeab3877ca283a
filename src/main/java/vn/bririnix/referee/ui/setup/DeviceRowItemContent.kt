/*
 * Renders one lazy-list row per go2rtc stream name on a relay host, labelled with the host IP and
 * stream name. The wizard's shared mutable states are held here and passed to each row's
 * CameraWizardStreamSelect action.
 */
package vn.bririnix.referee.ui.setup

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class DeviceRowItemContent(
    private val items: List<String>,
    private val host: Go2rtcHost,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val workingUrl: MutableState<String?>,
    private val selCam: MutableState<String?>,
    private val failAll: MutableState<Boolean>,
    private val camH265: MutableState<Boolean>,
    private val fixing: MutableState<Boolean>,
    private val user: MutableState<String>,
    private val pass: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val s = items[i]
        DeviceRow(
            "⚡ ${host.ip} · $s",
            false,
            remember(s, host, ctx, scope) {
                // Remembered on s, host, ctx and scope only; the MutableState holders are passed
                // as references, so later changes to their values reach the existing action
                // without rebuilding it.
                CameraWizardStreamSelect(
                    s,
                    host,
                    ctx,
                    scope,
                    workingUrl,
                    selCam,
                    failAll,
                    camH265,
                    fixing,
                    user,
                    pass
                )
            }
        )
    }
}
