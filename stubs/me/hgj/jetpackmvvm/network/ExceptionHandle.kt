// Stand-in for JetpackMvvm's ExceptionHandle (not served here): turns any failure into an AppException.
package me.hgj.jetpackmvvm.network

object ExceptionHandle {
    /**
     * Every failure that is not an AppException becomes code -1 here; the library gives network
     * and parse failures their own codes.
     */
    fun handleException(e: Throwable?): AppException =
        e as? AppException ?: AppException(-1, e?.message ?: e?.toString() ?: "unknown error")
}
