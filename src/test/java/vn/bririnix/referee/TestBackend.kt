package vn.bririnix.referee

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
