/*
 * Stores one flag so that the next launch knows the agreement was accepted.
 */
package unnamed

object ConsentHelper {
    /** The user accepted the agreement: later launches skip the guide. */
    @JvmStatic
    fun record() {
        PreferenceStore.putBoolean("KEY_SHOW_GUIDE", false)
    }
}
