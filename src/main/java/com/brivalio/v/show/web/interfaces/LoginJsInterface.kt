package com.brivalio.v.show.web.interfaces

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.ext.util.loge
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.ExceptionHandle

fun <T> LoginJsInterface.requestNoCheck(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit
): Job {
    // Exactly one of success or error runs per launch; any throwable from block is logged, mapped
    // to an AppException and handed to error.
    return coroutineScope.launch {
        runCatching { block() }
            .onSuccess {
                success(it)
            }.onFailure {
                it.message?.loge()
                it.printStackTrace()
                error(ExceptionHandle.handleException(it))
            }
    }
}
