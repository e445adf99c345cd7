/*
 * The two hooks a web bridge calls: one closes its host, the other passes a data string.
 */
package unnamed

/** What a page's bridge hands on to its native host. */
interface JsCallbackListener {
    fun close()
    fun callNative(data: String)
}
