package unnamed

/** Where an ad is shown ([scene]: the screen's own name for the place). */
class AdParams(val scene: String = "")
