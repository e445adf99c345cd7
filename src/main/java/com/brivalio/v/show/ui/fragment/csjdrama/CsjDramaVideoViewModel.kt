/*
 * Holds the drama tab's data as LiveData: the categories come from the backend and the watch
 * history from the drama SDK. The reward request instead hands its result to the caller's
 * callback. A failed category request is only logged, which leaves fenleiBean unchanged.
 */
package com.brivalio.v.show.ui.fragment.csjdrama

import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import com.garrilix.common.bean.GetUserRewardExpAndMoneyBean
import com.garrilix.common.bean.drama.DramaFenleiBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.Logger

class CsjDramaVideoViewModel : BaseViewModel() {
    val historyList = MutableLiveData<MutableList<DJXDrama>?>()
    val fenleiBean = MutableLiveData<DramaFenleiBean?>()

    /** The drama categories, from the backend. */
    fun requestFenleiList() {
        ApiClient.post("api/drama/categories", emptyMap(), DramaFenleiBean::class.java,
            RequestManagerFailKT<DramaFenleiBean>({ fenleiBean.value = it }, { Logger.e(TAG, "categories: ${it.msg}") }))
    }

    /** The user's watch history, which the drama SDK keeps. */
    fun refreshUserInfo() {
        // The SDK's list is copied into a mutable list before it becomes historyList's value.
        DJXSdk.service().getDramaHistory(DramaListCallback { historyList.value = it.toMutableList() })
    }

    /** The reward for an ad watched at [ecpm]; [chasingDrama] "1" when it comes from the nine-grid. */
    fun requestRewardExpAndMoney(ecpm: String, chasingDrama: String?, cb: RequestManagerFailKT<GetUserRewardExpAndMoneyBean>) {
        // chasing_drama is put in the map as given, null included.
        ApiClient.post("api/drama/reward", mapOf("ecpm" to ecpm, "chasing_drama" to chasingDrama), GetUserRewardExpAndMoneyBean::class.java, cb)
    }

    companion object {
        private const val TAG = "CsjDramaVideoViewModel"
    }
}
