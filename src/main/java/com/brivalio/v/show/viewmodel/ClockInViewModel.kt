/*
 * Loads the clock-in page and claims daily rewards through the backend, publishing the results as
 * LiveData for the page. The load also derives today's button state from the day marked as now. A
 * claim publishes the reward answer or shows the server's refusal as a toast.
 */
package com.brivalio.v.show.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.ClockInBean
import com.garrilix.common.bean.ClockInRewardBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.Logger
import unnamed.ToastMessenger

class ClockInViewModel : BaseViewModel() {
    private val clockInResult = MutableLiveData<ClockInBean>()
    private val rewardResult = MutableLiveData<ClockInRewardBean>()
    /** Today's state: 0 task not done, 1 reward claimable, 2 claimed. */
    private val buttonState = MutableLiveData<Int>()
    private val buttonText = MutableLiveData<String>()
    private val streakText = MutableLiveData<String>()
    private val successText = MutableLiveData<String>()
    private val progressText = MutableLiveData<String>()
    private val progressPercent = MutableLiveData<Int>()

    fun clockInResult(): LiveData<ClockInBean> = clockInResult
    fun rewardResult(): LiveData<ClockInRewardBean> = rewardResult
    /**
     * These getters return the mutable holders, so the page can write them as well as observe
     * them.
     */
    fun buttonState() = buttonState
    fun buttonText() = buttonText
    fun streakText() = streakText
    fun successText() = successText
    fun progressText() = progressText
    fun progressPercent() = progressPercent

    /** The clock-in page from the backend; today's day sets the button state. */
    fun loadData() {
        ApiClient.post("api/clockin/info", emptyMap(), ClockInBean::class.java, RequestManagerFailKT<ClockInBean>({
            val result = it ?: return@RequestManagerFailKT
            // The day flagged isNow supplies the state; with no such day the state falls back to
            // 0, task not done. It is set before clockInResult, so observers of the page data
            // already see the new state.
            buttonState.value = result.dakaList.firstOrNull { day -> day.isNow }?.status ?: 0
            clockInResult.value = result
        }, { Logger.e(TAG, "clock-in: ${it.msg}") }))
    }

    /** Claims the reward of day [id]; a refusal is shown. */
    fun claimReward(id: String) {
        // A success publishes the answer even when it is null.
        ApiClient.post("api/clockin/claim", mapOf("id" to id), ClockInRewardBean::class.java,
            RequestManagerFailKT<ClockInRewardBean>({ rewardResult.value = it }, { ToastMessenger.show(it.msg) }))
    }

    companion object {
        private const val TAG = "ClockInViewModel"
    }
}
