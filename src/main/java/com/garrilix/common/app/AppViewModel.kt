package com.garrilix.common.app

import androidx.lifecycle.MutableLiveData
import com.garrilix.mvvm.net.WechatUserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The app-wide event holder. */
val appViewModel: AppViewModel by lazy { AppViewModel() }

class AppViewModel : BaseViewModel() {
    val wechatUserInfoLiveData = MutableLiveData<WechatUserInfo>()
}
