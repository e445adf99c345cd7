/*
 * onFailure does nothing by default, so a lambda passed as ResultCallback handles success only and
 * drops failures.
 */
package com.garrilix.common.network.mvvm

object RequestCallbacks {
    fun interface ResultCallback<T> {
        fun onSuccess(data: T?)
        fun onFailure(error: RequestFailInfo) {}
    }
}
