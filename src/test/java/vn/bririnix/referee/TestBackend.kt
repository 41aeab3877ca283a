package vn.bririnix.referee

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf
import vn.bririnix.referee.stubs.RefereeBackend
import java.io.File
import java.net.URI

/**
 * Starts a fresh backend stand-in at the loopback address the build reserved (`referee.api.base`):
 * ApiClient keeps the base URL it first read for the whole test JVM, so every test's backend must
 * answer at that same address.
 */
fun startBackend(): RefereeBackend = RefereeBackend(File("stubs/server/referee-seed.json")).also {
    it.start(URI(System.getProperty("referee.api.base")).port)
}

/**
 * Lets the main looper run the network replies, and the screen draw a frame (some screens animate
 * forever, so it never goes idle), until [cond] holds.
 */
fun ComposeTestRule.waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); mainClock.advanceTimeByFrame()
    }
}

fun ComposeTestRule.shown(text: String) = { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** The button showing [text] (a pad's "+1" also stands in its player panel as plain text). */
fun ComposeTestRule.button(text: String) =
    onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
