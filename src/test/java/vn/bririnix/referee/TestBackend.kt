package vn.bririnix.referee

import vn.bririnix.referee.stubs.RefereeBackend
import java.io.File

/**
 * Starts a fresh backend stand-in on one fixed loopback port: ApiClient keeps the base URL it first
 * read for the whole test JVM, so every test's backend must answer at the same address.
 */
fun startBackend(): RefereeBackend = RefereeBackend(File("stubs/server/referee-seed.json")).also {
    it.start(18787)
    System.setProperty("referee.api.base", it.baseUrl)
}
