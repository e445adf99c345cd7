/*
 * Gives fragments a data-binding view and a view model, both taken from the subclass's type
 * arguments. onAttach stores the host activity, onCreateView inflates the binding and
 * onViewCreated creates the view model, then calls initView, createObserver and initData in that
 * order.
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.getVmClazz
import java.lang.reflect.ParameterizedType

/** A fragment whose view is the binding [DB] of its layout, with the view model [VM] its type argument names. */
abstract class BaseDbFragment<VM : BaseViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mActivity: AppCompatActivity
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    /** The layout; 0: the one [DB] is named after (FooBarBinding: foo_bar). */
    open fun layoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws.
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A nonzero layoutId() wins; otherwise the layout is looked up from the binding class's
        // name.
        mDatabind = DataBindingUtil.inflate(inflater, layoutId().takeIf { it != 0 } ?: bindingLayout(), container, false)
        // Tying the binding to the view's lifecycle stops LiveData updates once the view is
        // destroyed, even if the fragment lives on.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model exists before initView, so all three hooks can use it.
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    private fun bindingLayout(): Int {
        // Reads the second type argument, which works only when the subclass extends
        // BaseDbFragment directly with concrete type arguments.
        val binding = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<*>
        // An underscore goes before each capital that follows a lowercase letter or digit, then
        // all is lowercased: FooBarBinding gives foo_bar, and Home2ListBinding gives home2_list.
        val name = binding.simpleName.removeSuffix("Binding").replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), "_").lowercase()
        // getIdentifier returns 0 when no layout has that name.
        return resources.getIdentifier(name, "layout", requireContext().packageName)
    }

    fun isFragmentDestroy(): Boolean =
        activity == null || activity?.isFinishing == true || activity?.isDestroyed == true || !isAdded || isDetached
}
