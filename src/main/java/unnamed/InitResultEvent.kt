package unnamed

/** Posted when the drama SDK's start has its final result. */
class InitResultEvent(val isSuccess: Boolean)
