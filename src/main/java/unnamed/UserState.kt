/*
 * Reads the bind flag from the last loaded config; missing user data counts as signed out.
 */
package unnamed

/** The user's sign-in state: signed in once WeChat is bound (the H5 page's login). */
object UserState {
    @JvmStatic
    fun isLogin(): Boolean = AdSwitchConfig.instance.userData?.bind_wx == true
}
