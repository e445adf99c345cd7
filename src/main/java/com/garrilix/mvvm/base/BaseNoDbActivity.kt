/*
 * Sets up an activity in a fixed order: content view from layoutId, then the view model of its
 * type argument, then initView, so initView can use both.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.getVmClazz

/** An activity with a plain layout ([layoutId]) and the view model its type argument names. */
abstract class BaseNoDbActivity<VM : BaseViewModel> : AppCompatActivity() {
    lateinit var mViewModel: VM

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
    }

    /**
     * Mirrors Activity.isDestroyed.
     */
    fun isDestroy(): Boolean = isDestroyed
}
