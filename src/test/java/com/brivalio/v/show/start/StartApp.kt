/*
 * Runs AppStart with JUnitCore, prints each failure's header and trace, and exits 0 on success or
 * 1 otherwise, for scripts to check.
 */
package com.brivalio.v.show.start

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** Starts the app outside `mvn test` (README's start command): runs [AppStart] and exits 0 or 1. */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppStart::class.java)
        result.failures.forEach { println("FAILED: ${it.testHeader}\n${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
