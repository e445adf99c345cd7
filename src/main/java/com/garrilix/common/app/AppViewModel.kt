package com.garrilix.common.app

import androidx.lifecycle.MutableLiveData
import com.garrilix.mvvm.net.WechatUserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import unnamed.AuthResult

/** The app-wide event holder. */
val appViewModel: AppViewModel by lazy { AppViewModel() }

class AppViewModel : BaseViewModel() {
    val wechatUserInfoLiveData = MutableLiveData<WechatUserInfo>()
    /** The answer of an Alipay auth that AccountHelper ran. */
    val authResult = EventLiveData<AuthResult>()
    /** The main page's tab to show (its index in MainActivity's tabs), set by the clock-in page's "赚收益". */
    val rewardState = EventLiveData<Int>()
}
