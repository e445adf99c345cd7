package unnamed

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestCallbacks
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** Requests made on behalf of a view model. */
class ApiRequest private constructor(private val vm: BaseViewModel) {

    fun requestUpdateInfo(version: String, extra: String, cb: RequestCallbacks.ResultCallback<UpdateInfoBean>) {
        ApiClient.post("api/app/version", mapOf("version" to version, "extra" to extra), UpdateInfoBean::class.java, cb)
    }

    companion object {
        @JvmStatic
        fun with(vm: BaseViewModel): ApiRequest = ApiRequest(vm)
    }
}
