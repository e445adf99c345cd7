/*
 * Declares one app-wide AppViewModel, built on first use of appViewModel. Its fields are channels
 * that one page posts to and others observe, carrying account, auth and withdraw events between
 * pages that hold no reference to each other, and it holds no logic of its own.
 */
package com.garrilix.common.app

import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.YIDunAuthBean
import com.garrilix.common.model.videoshow.RedPaperModel
import com.garrilix.mvvm.net.WechatUserInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData
import unnamed.AuthResult

/** The app-wide event holder. */
val appViewModel: AppViewModel by lazy { AppViewModel() }

class AppViewModel : BaseViewModel() {
    /**
     * A plain MutableLiveData, so it keeps its last value and hands it to observers that start
     * later.
     */
    val wechatUserInfoLiveData = MutableLiveData<WechatUserInfo>()
    /** The answer of an Alipay auth that AccountHelper ran. */
    val authResult = EventLiveData<AuthResult>()
    /** The main page's tab to show (its index in MainActivity's tabs), set by the clock-in page's "赚收益". */
    val rewardState = EventLiveData<Int>()

    /** The withdraw pages: their data, bindings done, the WeChat sign-in code, the phone one-pass answer. */
    val redPaperResult = EventLiveData<RedPaperModel.Result>()
    val wechatSuccess = EventLiveData<Boolean>()
    val alipaySuccess = EventLiveData<Boolean>()
    val wechatAuthCode = EventLiveData<String>()
    val yiDunAuth = EventLiveData<YIDunAuthBean>()
    /** The backend accepted the phone one-pass token: the page that started the step withdraws. */
    val redPaperRefresh = EventLiveData<Boolean>()
    /** The random withdraw's unlock ad was watched. */
    val loginRefresh = EventLiveData<Boolean>()
    /**
     * These are carried the same way, and what each value means is set by the pages that post and
     * observe them.
     */
    val loginPopup = EventLiveData<Boolean>()
    val refreshWithdraw = EventLiveData<Boolean>()
    val depositSuccess = EventLiveData<Boolean>()
    val withdrawIdEvent = EventLiveData<String>()
    val withdrawTypeEvent = EventLiveData<Int>()
}
