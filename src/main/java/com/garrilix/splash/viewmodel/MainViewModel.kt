/*
 * Requests update information for a version string through ApiRequest and stores each non-null
 * result in a LiveData that getUpdateInfo exposes to observers.
 */
package com.garrilix.splash.viewmodel

import androidx.lifecycle.MutableLiveData

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.network.mvvm.RequestCallbacks

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

import unnamed.ApiRequest

class MainViewModel : BaseViewModel() {
    private var updateInfoLiveData:MutableLiveData<UpdateInfoBean> = MutableLiveData<UpdateInfoBean>()

    fun requestNewVersion(version: String){
        ApiRequest.with(this).requestUpdateInfo(
            version,
            "",
            RequestCallbacks.ResultCallback {
                // only non-null results are published
                if (it != null) {
                    // Assigning value is setValue, which LiveData allows only on the main thread,
                    // so this relies on the callback being delivered there.
                    getUpdateInfo().value = (it)
                }
            }
        )
    }

    fun getUpdateInfo(): MutableLiveData<UpdateInfoBean> {
        return updateInfoLiveData
    }
}
