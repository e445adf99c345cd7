/*
 * Sends one usage event through a lazily built RequestManager and reduces the outcome to a code
 * for the caller: 1 on success, 0 on failure.
 */
package com.brivalio.v.show.report

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class UsageDurationViewModel : BaseViewModel() {

    private val tag = "GarrilixStatistics-UsageDurationStatisticsListener"
    val request by lazy {
        RequestManager()
    }

    fun requestCkkkEventReporting(eventId: Int, runtime: Long, callback: (Int) -> Unit) {
        // Integer division truncates the runtime, so 65400 is sent as 65.
        request.requestEvent(eventId,runtime/1000, RequestManagerFailKT(
            successKT = {
                Log.w(tag, "响应：${GsonUtils.toJson(it)}")
                callback.invoke(1)
            },
            failKT = {
              Log.e(tag, "${it.code}")
                callback.invoke(0)
            }
        ))

    }


}
