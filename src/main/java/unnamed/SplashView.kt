package unnamed

/** Answers of the config load ([AdSwitchConfig]): go on to the ads, or the error message. */
interface SplashView {
    fun onRequestAd(adSource: Int, key: String)
    fun onAdError(message: String)
}
