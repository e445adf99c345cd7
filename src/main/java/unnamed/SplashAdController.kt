/*
 * The lifecycle steps that a splash ad driver offers: load, pause, resume and stop.
 */
package unnamed

interface SplashAdController {
    fun load()
    fun pause()
    fun resume()
    fun stop()
}
