/*
 * Gives dialogs a data-binding view and a view model, set up like BaseDbFragment's. Hiding the
 * window and removing the fragment are kept apart: window dismissals are ignored, and only
 * dismissDialog, reached through onCancel or reloadData, removes the fragment.
 */
package com.garrilix.mvvm.base

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.getVmClazz

/**
 * A dialog fragment whose view is the binding [DB] of [layoutId], with the view model [VM] its type argument names.
 * Its window may hide (dialog.dismiss()) and show again while a flow runs; the fragment closes with a result through
 * [reloadData] (or Back).
 */
abstract class BaseVmDbDialogFragment<VM : BaseViewModel, DB : ViewDataBinding> : DialogFragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB

    abstract fun layoutId(): Int

    open fun isFullscreen(): Boolean = false

    open fun initView(savedInstanceState: Bundle?) {}

    open fun createObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built; fullscreen dialogs
        // get no frame and a translucent, title-less theme.
        if (isFullscreen()) setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        // Binding observers follow the view's lifecycle, not the fragment's.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created after the view, so initView and createObserver can use both mViewModel and
        // mDatabind.
        mViewModel = ViewModelProvider(this).get(getVmClazz(this))
        initView(savedInstanceState)
        createObserver()
    }

    /** Only the window went away; the fragment stays until [dismissDialog]. */
    override fun onDismiss(dialog: DialogInterface) {}

    /**
     * Back or an outside touch, when the dialog is cancelable, removes the whole fragment, unlike
     * a plain window dismissal.
     */
    override fun onCancel(dialog: DialogInterface) = dismissDialog()

    /** Closes this dialog with the result [parms]. */
    open fun reloadData(parms: Any?) = dismissDialog()

    fun dismissDialog() {
        // The isAdded check makes repeat calls do nothing; allowing state loss lets it run even
        // after the host saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    /** While loading, Back does not close the dialog. */
    fun setLoadingState(show: Boolean) {
        // This also blocks outside touches, since DialogFragment applies isCancelable to the
        // dialog's cancel behaviour.
        isCancelable = !show
    }

    /**
     * False when no dialog has been created yet.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    fun isFragmentDestroy(): Boolean =
        activity == null || activity?.isFinishing == true || activity?.isDestroyed == true || !isAdded || isDetached
}
