// The coroutines library's builders under the scrambled names the app calls (u69b, u10f8, u76d): hand on to kotlinx-coroutines.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

object u69b {
    /** CoroutineScope(context) */
    fun గ(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}

object u10f8 {
    /** SupervisorJob() */
    fun ᘮ(): Job = SupervisorJob()
}

object u76d {
    /** Dispatchers.Main */
    fun ԑ(): CoroutineDispatcher = Dispatchers.Main
}
