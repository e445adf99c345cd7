/*
 * Adapts two lambdas to RequestCallbacks.ResultCallback: success data, possibly null, goes to the
 * first and failure info to the second.
 */
package com.garrilix.common.network.mvvm

class RequestManagerFailKT<T>(
    val successKT: (T?) -> Unit,
    val failKT: (RequestFailInfo) -> Unit
) : RequestCallbacks.ResultCallback<T> {
    override fun onSuccess(data: T?) = successKT(data)
    override fun onFailure(error: RequestFailInfo) = failKT(error)
}
